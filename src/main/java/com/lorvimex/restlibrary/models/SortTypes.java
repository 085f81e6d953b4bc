package com.lorvimex.restlibrary.models;

/**
 * Questa classe rappresenta il tipo di oridinamento applicato nell'visualizzazione dei contenuti
 * Name : Ordina in modo alfabetico nome campo
 * Creation : ordina per data di creazione del contenuto
 * Date : ordina per data sull'anagrafica del contenuto
 * distance : ordina per distanza dell'utente del contenuto
 * position : ordina in modo definito nella dashboard
 **/

public enum SortTypes {
    /**
     * Category stores these names in the sort column and matches them case-insensitively when
     * reading. A renamed constant makes stored values fall back to name.
     */
    distance,
    name,
    creation,
    /**
     * The _desc variants carry their direction: Category.set_sort sets DESC for them and ASC for
     * every other value.
     */
    creation_desc,
    date,
    date_desc,
    position
}
