package model;

/**
 * One currency's quote: its code, its rate, and the drawable shown beside it.
 */
public class CurrencyRate {
    public String code;
    public float rate;
    /**
     * A drawable resource id, not a drawable.
     */
    public int iconResId;
}
