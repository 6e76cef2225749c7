/*
 * A scanner that reuses CaptureActivity's camera and decode flow unchanged. It only swaps in its
 * own layout and limits decoding to one-dimensional barcode formats.
 */
package com.peldelia.emp.client.core.nativeAbility.zbar;

import com.google.zxing.BarcodeFormat;
import com.obrora.xth.R;
import com.peldelia.emp.client.core.nativeAbility.zxing.CaptureActivity;

import java.util.Collection;
import java.util.EnumSet;

/**
 * The "Barcode" scanner: the same scanner as CaptureActivity, looking for one-dimensional codes only.
 */
public class EmpZbarCaptureActivity extends CaptureActivity {

  /**
   * Passed as the POSSIBLE_FORMATS hint, so the reader skips QR and other 2D formats.
   */
  private static final Collection<BarcodeFormat> ONE_D_FORMATS = EnumSet.of(
      BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
      BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED, BarcodeFormat.CODE_39,
      BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR);

  @Override
  protected int getLayoutId() {
    // This layout must still contain preview_view, viewfinder_view and status_view, which onCreate
    // looks up by id.
    return R.layout.empcapture;
  }

  @Override
  protected Collection<BarcodeFormat> getDecodeFormats() {
    return ONE_D_FORMATS;
  }

}
