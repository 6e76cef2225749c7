/*
 * Parses a raw ZXing scan result with ResultParser and wraps it in a handler for the given
 * activity. Both branches currently return a TextResultHandler, so every result type gets the same
 * handler.
 */
package com.peldelia.emp.client.core.nativeAbility.zxing.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;

/**
 * Creates the result handler for a decoded barcode.
 */
public final class ResultHandlerFactory {

  /**
   * Private so the class is used only through its static factory method.
   */
  private ResultHandlerFactory() {
  }

  public static ResultHandler makeResultHandler(Activity activity,
      Result rawResult) {
    // ResultParser picks the most specific ParsedResult subtype, such as TEXT or URI, for the raw
    // text.
    ParsedResult result = parseResult(rawResult);
    
    if (result.getType().equals(ParsedResultType.TEXT)) {
      return new TextResultHandler(activity, result, rawResult);
    }
    
    return new TextResultHandler(activity, result, rawResult);
  }

  private static ParsedResult parseResult(Result rawResult) {
    return ResultParser.parseResult(rawResult);
  }

}
