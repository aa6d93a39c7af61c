/*
 * Plain mutable record of one goods line: name, code, unit price and quantity.
 */
package app.model;

public class FoodItem {
    public String goodsName;
    public String goodsCode;
    public double unitPrice;
    public double quantity;
}
