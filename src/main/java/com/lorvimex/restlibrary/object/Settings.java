/*
 * Holds one app's display and account settings as a plain mutable bean: a set of color strings, a
 * font family, several identifier strings, a name, a list of language codes and a default
 * language. Every string field starts as an empty string rather than null. No setter checks or
 * converts its value, so a setter given null makes the matching getter return null. Nothing ties
 * the fields together; for example, the default language need not appear in the language list.
 */
package com.lorvimex.restlibrary.object;

import java.util.ArrayList;

public class Settings {
	/**
	 * Starts as an empty list, not null, so getLanguages returns a usable list on a new instance.
	 */
	private ArrayList<String> languages = new ArrayList<String>();

	/**
	 * Color values are kept as given, with no check of their format.
	 */
	private String appBackgroundColor = "";
	private String descriptionBoxBackgroundColor = "";
	private String descriptionFontColor = "";
	private String descriptionTitleBackgroundColor = "";
	private String descriptionTitleFontColor = "";
	private String navBarBackgroundColor = "";
	private String navBarFontColor = "";
	private String menuBackgroundColor = "";
	private String menuHighlightColor = "";
	private String menuSeparatorColor = "";
	private String menuFontColor = "";
	private String fontFamily = "";
	private String code = "";
	private String api_key = "";
	private String preview_code = "";
	private String name = "";
	/**
	 * Unlike the other strings this one starts as "it", and setDefault_language does not check the
	 * value against languages.
	 */
	private String default_language = "it";

	/**
	 * Calls the Object constructor only; every field keeps the initial value written at its
	 * declaration.
	 */
	public Settings() {
		super();
	}

	public String getAppBackgroundColor() {
		return appBackgroundColor;
	}

	public void setAppBackgroundColor(String appBackgroundColor) {
		this.appBackgroundColor = appBackgroundColor;
	}

	public String getDescriptionBoxBackgroundColor() {
		return descriptionBoxBackgroundColor;
	}

	public void setDescriptionBoxBackgroundColor(
			String descriptionBoxBackgroundColor) {
		this.descriptionBoxBackgroundColor = descriptionBoxBackgroundColor;
	}

	public String getDescriptionFontColor() {
		return descriptionFontColor;
	}

	public void setDescriptionFontColor(String descriptionFontColor) {
		this.descriptionFontColor = descriptionFontColor;
	}

	public String getDescriptionTitleBackgroundColor() {
		return descriptionTitleBackgroundColor;
	}

	public void setDescriptionTitleBackgroundColor(
			String descriptionTitleBackgroundColor) {
		this.descriptionTitleBackgroundColor = descriptionTitleBackgroundColor;
	}

	public String getDescriptionTitleFontColor() {
		return descriptionTitleFontColor;
	}

	public void setDescriptionTitleFontColor(String descriptionTitleFontColor) {
		this.descriptionTitleFontColor = descriptionTitleFontColor;
	}

	public String getNavBarBackgroundColor() {
		return navBarBackgroundColor;
	}

	public void setNavBarBackgroundColor(String navBarBackgroundColor) {
		this.navBarBackgroundColor = navBarBackgroundColor;
	}

	public String getNavBarFontColor() {
		return navBarFontColor;
	}

	public void setNavBarFontColor(String navBarFontColor) {
		this.navBarFontColor = navBarFontColor;
	}

	public String getMenuBackgroundColor() {
		return menuBackgroundColor;
	}

	public void setMenuBackgroundColor(String menuBackgroundColor) {
		this.menuBackgroundColor = menuBackgroundColor;
	}

	public String getMenuHighlightColor() {
		return menuHighlightColor;
	}

	public void setMenuHighlightColor(String menuHighlightColor) {
		this.menuHighlightColor = menuHighlightColor;
	}

	public String getMenuSeparatorColor() {
		return menuSeparatorColor;
	}

	public void setMenuSeparatorColor(String menuSeparatorColor) {
		this.menuSeparatorColor = menuSeparatorColor;
	}

	public String getMenuFontColor() {
		return menuFontColor;
	}

	public void setMenuFontColor(String menuFontColor) {
		this.menuFontColor = menuFontColor;
	}

	public String getFontFamily() {
		return fontFamily;
	}

	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getApi_key() {
		return api_key;
	}

	public void setApi_key(String api_key) {
		this.api_key = api_key;
	}

	public String getPreview_code() {
		return preview_code;
	}

	public void setPreview_code(String preview_code) {
		this.preview_code = preview_code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDefault_language() {
		return default_language;
	}

	public void setDefault_language(String default_language) {
		this.default_language = default_language;
	}

	/**
	 * Returns the stored list itself, so a caller who adds or removes codes changes this object's
	 * list too.
	 */
	public ArrayList<String> getLanguages() {
		return languages;
	}

	/**
	 * Keeps the given reference rather than a copy, so later changes to the caller's list show
	 * here; passing null makes getLanguages return null.
	 */
	public void setLanguages(ArrayList<String> languages) {
		this.languages = languages;
	}

}
