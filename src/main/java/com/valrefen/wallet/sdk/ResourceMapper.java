/*
 * Maps a card type name to a drawable resource id for its brand icon, falling back to a generic
 * card icon.
 */
package com.valrefen.wallet.sdk;

import java.util.Locale;

@SuppressWarnings({"WeakerAccess", "unused"})
final class ResourceMapper {

  static int mapCardTypeToResource(final String cardType) {
    // Null becomes empty so the switch below cannot throw; empty then takes the default branch and
    // gets the generic icon.
    final String id = cardType == null ? "" : cardType;

    int resource = R.drawable.fpwallet_ic_generic_card;

    // Upper-casing with the root locale makes the match case-insensitive, so "visa" and "Visa"
    // both give the Visa icon.
    switch (id.toUpperCase(Locale.ROOT)) {
      case "DINERSCLUB":
        resource = R.drawable.fpwallet_ic_diners_club;
        break;
      case "DISCOVER":
        resource = R.drawable.fpwallet_ic_discover;
        break;
      case "AMEX":
        resource = R.drawable.fpwallet_ic_amex;
        break;
      case "JCB":
        resource = R.drawable.fpwallet_ic_jcb;
        break;
      case "CHINAUNIONPAY":
        resource = R.drawable.fpwallet_ic_china_unionpay;
        break;
      case "MASTERCARD":
        resource = R.drawable.fpwallet_ic_mastercard;
        break;
      case "VISA":
        resource = R.drawable.fpwallet_ic_visa;
        break;
      default:
        //unrecognized
        break;
    }

    return resource;
  }
}
