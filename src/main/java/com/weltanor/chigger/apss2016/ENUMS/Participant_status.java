package com.weltanor.chigger.apss2016.ENUMS;

/**
 * Roles a participant can take. Reordering the constants changes their ordinal() values.
 */
public enum Participant_status {

    /// <summary>
    /// Hosující
    /// </summary>
    Speaker,

    /// <summary>
    /// Autor plakátu
    /// </summary>
    Author,


    /// <summary>
    /// Řídící sekce
    /// </summary>
    Chairman
}
