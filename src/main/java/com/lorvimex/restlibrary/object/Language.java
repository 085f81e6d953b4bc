/*
 * Holds a language key and its display name, plus a flag that marks one language as the current
 * choice.
 */
package com.lorvimex.restlibrary.object;

public class Language
{

    /**
     * Key and name are stored as given, with no checks, so either may be null.
     */
    public Language(String key, String name)
    {
        _key = key;
        _name = name;
        _isCurrent = false;
    }

    public void set_key(String _key)
    {
        this._key = _key;
    }

    public void set_name(String _name)
    {
        this._name = _name;
    }

    public String getKey()
    {
        return _key;
    }

    public String getName()
    {
        return _name;
    }

    /**
     * Backed by _isCurrent, which is false after construction until setIsCurrentLanguage changes
     * it.
     */
    public boolean isCurrentLanguage()
    {
        return _isCurrent;
    }

    public void setIsCurrentLanguage(boolean _isCurrent)
    {
        this._isCurrent = _isCurrent;
    }

    private String _key;
    private String _name;
    private boolean _isCurrent;

}
