package com.lorvimex.restlibrary.models;

/**
 * Questa classe rappresenta il tipo di API di riferimento
 * <p>
 * Log: registrazione degli eventi nel server
 * Locales: ritorna la lista di lorvimex disponibili
 * Projects: ritorna la lista di projects disponibili
 * Contents: ritorna la lista di contenuti disponibili
 * Category: ritorna la lista delle categorie disponibili per un determinato project
 * DeviceRegister: esegue la registrazione o aggiornamento dati associati al device del utente
 **/
public enum ApiType {
    /**
     * Content and MapOverlay are not included in the list in the description above.
     */
    Log,
    Locales,
    Projects,
    Contents,
    Content,
    Category,
    DeviceRegister,
    MapOverlay,
    Settings
}
