package com.lorvimex.restlibrary.models;

/**
 * Questa classe rappresenta il tipo di oridinamento nella visualizzazione dei contenuti
 * DESC : Ordinamento in senso decrescente
 * ASC : Ordinamento in senso asscentete
 **/

public enum SortDirections {
    /**
     * These names are matched case-insensitively by Category.set_sortdirection(String). A null or
     * unknown string falls back to ASC.
     */
    ASC,
    DESC
}
