/*
 * Shows the cards passed in as a list, or a tappable empty-state view when there are none, and
 * hands every user action to the host through WalletListCallbacks. Its config, mode and card list
 * arrive as fragment arguments from newInstance and are saved under the same keys, so onCreateView
 * can restore them from either bundle. In payment mode a tap on a card with a valid expiry asks
 * for payment; other taps and all long presses ask for an edit. updateCards and refreshView use
 * the adapter and views built in onCreateView, so they must run after it.
 */
package com.valrefen.wallet.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that displays all the cards archived by the wallet.
 */
@SuppressWarnings({"SuspiciousMethodCalls"})
public final class WalletFragment extends Fragment {

  private WalletListCallbacks callbacks;
  private ValrefenWalletConfig config;

  private ArrayList<CardInfo> cards;

  private ListView listView;
  private CardAdapter adapter;
  private FrameLayout noCardsLayout;

  private boolean isPaymentMode;

  @SuppressWarnings({"ConstantConditions", "WeakerAccess"})
  static WalletFragment newInstance(final ValrefenWalletConfig config, final boolean isPaymentMode, final ArrayList<CardInfo> cards) {
    final WalletFragment fragment = new WalletFragment();

    // With a null config no arguments are set, so onCreateView finds none and cards stays null
    // unless a saved state supplies them.
    if (config != null) {
      final Bundle args = new Bundle();
      args.putParcelable(ValrefenConstants.EXTRA_WALLET_CONFIG, config);
      args.putBoolean(ValrefenConstants.EXTRA_WALLET_MODE, isPaymentMode);
      args.putParcelableArrayList(ValrefenConstants.EXTRA_CARDS, cards);

      fragment.setArguments(args);
    }

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    menu.clear();
    inflater.inflate(R.menu.fpwallet_wallet_menu, menu);

    final Resources res = getResources();

    if (res.getBoolean(R.bool.FPWALLET_tint_toolbar_icons)) {
      final int defaultIconColor = res.getColor(R.color.FPWALLET_toolbarIconColor);
      // Only the first menu item's icon is tinted, so the inflated menu must contain at least one
      // item.
      menu.getItem(0).getIcon().setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
    }

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host context must implement WalletListCallbacks or this cast throws ClassCastException.
    callbacks = (WalletListCallbacks) context;
  }

  @Override
  public void onResume() {
    super.onResume();

    final Activity parent = getActivity();

    if (parent != null) {
      final int title = isPaymentMode ? R.string.fpwallet_wallet_payment_title : R.string.fpwallet_wallet_maintenance_title;
      parent.setTitle(getResources().getString(title));
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable(ValrefenConstants.EXTRA_WALLET_CONFIG, config);
    outState.putBoolean(ValrefenConstants.EXTRA_WALLET_MODE, isPaymentMode);
    outState.putParcelableArrayList(ValrefenConstants.EXTRA_CARDS, cards);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fpwallet_fragment_wallet, container, false);
    // Saved state takes precedence over the original arguments, so a recreated fragment uses the
    // values stored by onSaveInstanceState.
    Bundle args = savedInstanceState;

    listView = view.findViewById(R.id.list_view);
    noCardsLayout = view.findViewById(R.id.ll_no_cards);

    if (args == null) {
      args = getArguments();
    }

    // Fields already set survive a view rebuild on the same instance, since they are only loaded
    // while cards is null.
    if (cards == null && args != null) {
      config = args.getParcelable(ValrefenConstants.EXTRA_WALLET_CONFIG);
      isPaymentMode = args.getBoolean(ValrefenConstants.EXTRA_WALLET_MODE);
      cards = args.getParcelableArrayList(ValrefenConstants.EXTRA_CARDS);
    }

    adapter = new CardAdapter(view.getContext(), R.layout.fpwallet_card_line_item, cards);
    listView.setAdapter(adapter);

    noCardsLayout.setOnClickListener(v -> callbacks.requestCardAdd());

    listView.setOnItemClickListener((parent, itemView, position, id) -> {
      final CardInfo card = (CardInfo) listView.getItemAtPosition(position);

      //check expiration
      if (isPaymentMode && Util.hasValidExpiry(card)) {
        callbacks.requestCardPayment(card);
      } else {
        //expired, or not in purchase mode, so this is maintenance, meaning update the card
        callbacks.requestCardEdit(card);
      }
    });

    listView.setOnItemLongClickListener((parent, itemView, position, id) -> {
      final CardInfo card = (CardInfo) listView.getItemAtPosition(position);
      callbacks.requestCardEdit(card);
      // Returning true consumes the long press, so no normal click follows.
      return true;
    });

    refreshView();

    return view;
  }

  void updateCards(List<CardInfo> cardList) {
    adapter.clear();
    adapter.addAll(cardList);
    refreshView();
  }

  void refreshView() {
    // An empty adapter hides the list and shows the no-cards view, whose tap requests a card add.
    if (adapter.getCount() > 0) {
      adapter.notifyDataSetChanged();
      listView.setVisibility(View.VISIBLE);
      noCardsLayout.setVisibility(View.GONE);
    } else {
      listView.setVisibility(View.GONE);
      noCardsLayout.setVisibility(View.VISIBLE);
    }
  }

  interface WalletListCallbacks {
    void requestCardAdd();
    void requestCardEdit(CardInfo card);
    void requestCardPayment(CardInfo card);
  }
}
