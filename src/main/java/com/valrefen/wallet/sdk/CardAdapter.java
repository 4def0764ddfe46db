/*
 * Builds the list rows for saved cards, each showing a nickname, expiry and card-brand icon. The
 * two expiry colours are read once in the constructor. getView reuses recycled rows through a
 * ViewHolder kept in the view tag, then fills it from the CardInfo at that position.
 */
package com.valrefen.wallet.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Locale;

final class CardAdapter extends ArrayAdapter<CardInfo> {
    /**
     * Expiry colours resolved once here so getView does not look up resources for each row.
     */
    private int expiryGoodColor;
    private int expiryBadColor;

    public CardAdapter(Context context, int resource, List<CardInfo> cards) {
        super(context, resource, cards);

        Resources res = context.getResources();
        expiryGoodColor = res.getColor(R.color.FPWallet_defaultListEleTextColor);
        expiryBadColor = res.getColor(R.color.FPWallet_badExpiryColor);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        final CardInfo card = getItem(position);

        final ViewHolder holder;
        final View itemView;

        // A fresh row is inflated without attaching it to parent, which the list does itself. Its
        // child views are looked up once and stored as the tag, so a recycled row skips
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            itemView = LayoutInflater
                    .from(getContext()).inflate(R.layout.fpwallet_card_line_item, parent, false);
            holder.cardNameTextView = itemView.findViewById(R.id.tv_card_alias);
            holder.creditCardImageView = itemView.findViewById(R.id.iv_credit_card);
            holder.expirationTextView = itemView.findViewById(R.id.tv_expiration);
            convertView = itemView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            itemView = convertView;
        }

        // A null item leaves the row's views showing whatever they held before.
        if (card != null) {
            // display nickname
            holder.cardNameTextView.setText(card.getNickname());
            // set payable card to bold
            holder.cardNameTextView.setTypeface(null,
                    card.isPreferred() ? Typeface.BOLD : Typeface.NORMAL);
            // concatenate card expiration
            String expirationText = String.format(
                    Locale.getDefault(),
                    "%d / %s",
                    card.getExpiryMonth(),
                    Util.getLastTwoDigits(card.getExpiryYear()));

            // expire cards are never eligible. update expiration text color to indicate invalid expiration
            final boolean isUsableCard = Util.hasValidExpiry(card);
            // The month is formatted with %d, so it is not zero-padded: month 7 with last two year
            // digits "27" shows "7 / 27".
            holder
                    .expirationTextView
                    .setText(expirationText);
            holder.expirationTextView.setTextColor(isUsableCard ? expiryGoodColor : expiryBadColor);

            // get card branding icon
            String cardType = card.getCardType();
            // The brand string also becomes the icon's content description, so screen readers
            // announce the card type.
            holder.creditCardImageView.setImageResource(ResourceMapper.mapCardTypeToResource(cardType));
            holder.creditCardImageView.setContentDescription(cardType);
        }
        return itemView;
    }

    /**
     * Holds the three child views of one row so a recycled row can be refilled without searching
     * its layout again.
     */
    static class ViewHolder {
        TextView cardNameTextView;
        ImageView creditCardImageView;
        TextView expirationTextView;
    }
}
