/*
 * Wallet screen started by ValreFenModule; after the base activity's setup it loads the wallet,
 * passing along any saved state.
 */
package com.garsano.modules.valrefen;

import android.os.Bundle;

import com.valrefen.wallet.sdk.ValrefenWalletActivity;

public class LocalValreFenWalletActivity extends ValrefenWalletActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    loadWallet(savedInstanceState);
  }
}
