/*
 * Checks one field's text, returning its ValidationError or null.
 */
package com.valrefen.wallet.sdk;

import androidx.annotation.Nullable;

@FunctionalInterface
interface FieldValidator {
    @Nullable
    ValidationError checkForError(String field);
}
