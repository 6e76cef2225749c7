package com.peldelia.emp.client.core.nativeAbility.zxing.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * Handles a barcode as plain text: its contents are the raw decoded text.
 */
public final class TextResultHandler extends ResultHandler {

  public TextResultHandler(Activity activity, ParsedResult result, Result rawResult) {
    super(activity, result, rawResult);
  }

  @Override
  public CharSequence getDisplayContents() {
    // Uses the raw text instead of the parsed result, so nothing is reformatted.
    return rawResult.getText();
  }

}
