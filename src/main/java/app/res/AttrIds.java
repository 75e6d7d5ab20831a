package app.res;

/** Attribute ids: two framework attributes followed by the app's own. */
public class AttrIds {
  /**
   * The values are in ascending order. Insert new ids in sorted position.
   */
  public static final int[] ATTRS = new int[] {
      16843071,
      16843072,
      2130968723,
      2130968724,
      2130968725,
      2130968727,
      2130968728,
      2130968729,
      2130968843,
      2130968844,
      2130968846,
      2130968847,
      2130968849,
  };
}
