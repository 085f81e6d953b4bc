package com.lorvimex.restlibrary.models;

/**
 * enum ShareTypes
 * Rappresenta i tipi di share supportati.
 * In caso di share diretta, si inserisca il nome del package dell'app
 *
 *  gmail
 com.google.android.gm
 facebook
 com.facebook.katana
 twitter
 com.twitter.android
 hangouts
 com.google.android.talk
 Whatsapp
 com.whatsapp
 */
public enum ShareTypes {
    /**
     * GENERIC is the only constant without a package listed in the description above.
     */
    GENERIC,
    GMAIL,
    FACEBOOK,
    TWITTER,
    HANGOUTS,
    WHATSAPP
}
