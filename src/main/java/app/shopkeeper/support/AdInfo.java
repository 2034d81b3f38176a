package app.shopkeeper.support;

import android.graphics.Bitmap;

public class AdInfo {
  public String description;
  public String imageUrl;
  public int index;
  public String link;
  public String message;
  public String title;
  public Bitmap image;

  /**
   * Only seven of the fourteen arguments are kept. code, kind, key, subtitle, note, tag and extra
   * are dropped.
   */
  public AdInfo(int code, int index, int kind, String key, String title, String message, String link, Bitmap image, String imageUrl, String subtitle, String description, String note, String tag, String extra)
  {
    this.index = index;
    this.title = title;
    this.message = message;
    this.link = link;
    this.image = image;
    this.imageUrl = imageUrl;
    this.description = description;
  }
}
