package com.lorvimex.restlibrary.models;

public enum ContentTypes {
    generic, // usato per il tipo content che può essere un news, eventi con data/ora, path con
    // geolocalizzazione, POI con geolocalizzazione
    notification // i contenuti di tipo notification sono notifiche che non contiene geolocalizzazione

}
