// Stand-in for the app's servers: the menu (categories, foods with sizes, set items and tastes), taste categories and the sold-out list.
package stub;

import static stub.Api.MENU;
import static stub.Api.SAAS;
import static stub.Api.cs;
import static stub.Api.rslt;
import static stub.StubServer.all;
import static stub.StubServer.find;
import static stub.StubServer.map;
import static stub.StubServer.obj;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds the menu replies from the store's XML data: categories with their foods, one food's
 * details, taste categories, the sold-out list and gift promotions. Each reply is a map made by
 * obj and map, registered under its command name in MENU and SAAS by the static block. Sold-out
 * state lives in soldOut, which reset refills from foods marked sellout="Y" and food() reads. Set
 * items, their alternatives, tastes and gift items are filled in by looking up other elements with
 * find.
 */
final class Menu {

    /** Foods sold out today (data: sellout="Y"). */
    static final Set<String> soldOut = new LinkedHashSet<>();

    static synchronized void reset() {
        soldOut.clear();
        for (Element f : all("food")) if ("Y".equals(f.getAttribute("sellout"))) soldOut.add(f.getAttribute("FoodNo"));
    }

    static List<Element> children(Element e, String tag) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && tag.equals(n.getNodeName())) l.add((Element) n);
        return l;
    }

    /** A taste category as TasteCateAndInfo, its tastes as TasteInfo. */
    static Map<String, Object> tasteCate(Element c) {
        Map<String, Object> m = obj(c);
        List<Object> tastes = new ArrayList<>();
        for (Element t : children(c, "taste")) {
            Map<String, Object> ti = obj(t);
            ti.put("ReasonAmt", t.getAttribute("TastePrice"));
            ti.put("TasteCatNo", c.getAttribute("TasteCatNo"));
            ti.put("TasteCatName", c.getAttribute("TasteCatName"));
            ti.put("MultiCheck", "Y".equals(c.getAttribute("multi")));
            ti.put("IsRequired", "Y".equals(c.getAttribute("required")));
            tastes.add(ti);
        }
        m.remove("taste");
        m.put("IsOrderPackStyle", "Y".equals(c.getAttribute("orderPack")));
        m.put("TasteList", tastes);
        return m;
    }

    /** A food as the app's FoodInfo: its categories, sold-out flag, sizes, set items (with their alternatives) and bound tastes. */
    static Map<String, Object> food(Element f) {
        Map<String, Object> m = obj(f);
        Element scat = (Element) f.getParentNode();
        m.put("BCateNo", ((Element) scat.getParentNode()).getAttribute("no"));
        m.put("SCateNo", scat.getAttribute("no"));
        m.put("IsSellout", soldOut.contains(f.getAttribute("FoodNo")));
        // The search code: the initials of the name, as the POS makes them.
        m.put("SpellName", f.getAttribute("FoodName").replaceAll("(\\w)\\w*\\s*", "$1").toUpperCase());
        List<Object> sizes = new ArrayList<>();
        for (Element s : children(f, "size"))
            sizes.add(map("FoodNo", f.getAttribute("FoodNo"), "ItemSizeNo", s.getAttribute("ItemSize"), "Name", s.getAttribute("ItemSize"),
                    "SalePrice", s.getAttribute("SalePrice"), "MemberPrice", s.getAttribute("SalePrice")));
        m.remove("size");
        if (!sizes.isEmpty()) m.put("Sizes", sizes);
        List<Object> suit = new ArrayList<>();
        for (Element s : children(f, "suit")) {
            Map<String, Object> d = setItem(s);
            List<Object> alt = new ArrayList<>();
            for (Element c : children(s, "change")) alt.add(setItem(c));
            if (!alt.isEmpty()) {
                d.put("CanChangeFoodDetail", true);
                d.put("SuitFoodChangeList", alt);
            }
            suit.add(d);
        }
        m.remove("suit");
        m.put("IsSuit", "S".equals(f.getAttribute("FoodType")));
        if (!suit.isEmpty()) m.put("SuitFoodList", suit);
        List<Object> tastes = new ArrayList<>();
        for (String no : f.getAttribute("tastes").split(","))
            if (!no.isEmpty()) tastes.addAll((List<?>) tasteCate(find("tastecat", "TasteCatNo", no)).get("TasteList"));
        m.put("HasTasteInfo", !tastes.isEmpty());
        if (!tastes.isEmpty()) m.put("TasteList", tastes);
        return m;
    }

    static Map<String, Object> setItem(Element s) {
        Element ref = find("food", "FoodNo", s.getAttribute("FoodNo"));
        return map("FoodNo", s.getAttribute("FoodNo"), "FoodName", ref.getAttribute("FoodName"), "UnitName", ref.getAttribute("UnitName"),
                "SalePrice1", ref.getAttribute("SalePrice1"), "FoodQtyInSuit", s.getAttribute("FoodQtyInSuit"), "ChangeAmt", s.getAttribute("ChangeAmt"),
                "IsSuitDetail", true);
    }

    /** The small categories with their foods, in menu order. */
    static List<Object> cates() {
        List<Object> l = new ArrayList<>();
        for (Element c : all("cate")) {
            if (children(c, "food").isEmpty()) continue;
            List<Object> foods = new ArrayList<>();
            for (Element f : children(c, "food")) foods.add(food(f));
            l.add(map("No", c.getAttribute("no"), "Name", c.getAttribute("name"), "isBigCate", false, "FoodList", foods));
        }
        return l;
    }

    static List<Object> tasteCates() {
        List<Object> l = new ArrayList<>();
        for (Element c : all("tastecat")) l.add(tasteCate(c));
        return l;
    }

    static Map<String, Object> detail(String foodNo) {
        Element f = find("food", "FoodNo", foodNo);
        return f == null ? null : food(f);
    }

    static List<Object> disabled() {
        List<Object> l = new ArrayList<>();
        for (String no : soldOut) l.add(map("FoodNo", no, "LeftQty", 0));
        return l;
    }

    /** The gift promotions as MarketingGiftFoodInfo: each gift its condition and its gift sets. */
    static Map<String, Object> gifts() {
        List<Object> l = new ArrayList<>();
        for (Element g : all("gift")) {
            List<Object> sets = new ArrayList<>();
            for (Element s : children(g, "set")) {
                List<Object> set = new ArrayList<>();
                for (Element i : children(s, "item")) {
                    Map<String, Object> m = obj(i);
                    m.put("ProductName", find("food", "FoodNo", i.getAttribute("ProductNo")).getAttribute("FoodName"));
                    set.add(m);
                }
                sets.add(set);
            }
            Map<String, Object> cond = obj(g);
            cond.remove("set");
            l.add(map("GiftCondition", cond, "GiftFoodList", sets));
        }
        return map("GiftList", l);
    }

    static {
        MENU.put("CateAndFoodInfo", q -> cs(cates(), null));
        SAAS.put("V2CateAndFoodInfo", q -> rslt(cates(), null));
        MENU.put("GetFoodDetail", q -> detail(q.get("f")) == null ? cs(null, "No food " + q.get("f")) : cs(detail(q.get("f")), null));
        SAAS.put("V2GetFoodDetail", q -> detail(q.get("f")) == null ? rslt(null, "No food " + q.get("f")) : rslt(detail(q.get("f")), null));
        MENU.put("GetAllTasteCateAndInfo", q -> cs(tasteCates(), null));
        SAAS.put("V2GetAllTasteCateAndInfo", q -> rslt(tasteCates(), null));
        SAAS.put("V2GetFoodDisableList", q -> rslt(disabled(), null));
        SAAS.put("GetProductGiftSolu", q -> rslt(gifts(), null));
    }
}
