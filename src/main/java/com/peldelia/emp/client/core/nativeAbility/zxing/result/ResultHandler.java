package com.peldelia.emp.client.core.nativeAbility.zxing.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * Base of the handlers that turn a decoded barcode into the contents the scanner hands back.
 */
public abstract class ResultHandler {

  protected final Activity activity;
  /**
   * result is the parsed form. rawResult keeps the decoded text and format.
   */
  protected final ParsedResult result;
  protected final Result rawResult;

  /**
   * Package-private, so handlers can only be created inside this package.
   */
  ResultHandler(Activity activity, ParsedResult result, Result rawResult) {
    this.activity = activity;
    this.result = result;
    this.rawResult = rawResult;
  }

  /**
   * The contents of the barcode as they are handed back to the caller of the scanner.
   */
  public abstract CharSequence getDisplayContents();

}
