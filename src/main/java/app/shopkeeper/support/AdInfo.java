package app.shopkeeper.support;

import android.graphics.Bitmap;

public class AdInfo {
  public String description;
  public String mainText;
  public int index;
  public String loginYn;
  public String loginUrl;
  public String linkUrl;
  public Bitmap image;

  /**
   * Only seven of the fourteen arguments are kept. position, typeNo, typeName, subText, etc1, etc2
   * and etc3 are dropped.
   */
  public AdInfo(int position, int seqNo, int typeNo, String typeName, String linkUrl, String loginUrl, String loginYn, Bitmap image, String mainText, String subText, String description, String etc1, String etc2, String etc3)
  {
    this.index = seqNo;
    this.linkUrl = linkUrl;
    this.loginUrl = loginUrl;
    this.loginYn = loginYn;
    this.image = image;
    this.mainText = mainText;
    this.description = description;
  }
}
