/*
 * Holds one ad of a zone's list, with the server's JSON values kept as strings plus an int order
 * and a crossCall flag. It also supplies the comparators and the renumbering that BaseAdView uses
 * to order its waterfall. The constructor splits the app's ad info at the first colon, and
 * makeEntry fills the setters afterwards. CompareOrderAsc sorts by order, CompareFPDesc by parsed
 * price, and processNewAdList makes order match list position again after a price sort.
 */
package com.prilatec.sdk;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * One ad of a zone: built from what the app passes to setAdInfo ("zoneid" or "zoneid:order"), then
 * filled with the fields of an entry of the ad server's answer.
 */
public class AdEntry {
    /**
     * Every string field starts as "", so a getter returns null only if a setter was given null.
     */
    private String zoneid = "";
    private String directNo = "";
    private String adid = "";
    private String uuid = "";
    private String adcode = "";
    private String pubid = "";
    private String adtype = "";
    private String advidx = "";
    private String areaidx = "";
    private String realzoneid = "";
    private String passback = "";
    private String width = "";
    private String height = "";
    private String bSize = "";
    private String price = "";
    private String region = "";
    private String publishercode = "";
    private String mediacode = "";
    private String sectioncode = "";
    /**
     * Position in the waterfall; 0 when the server entry had no order key.
     */
    private int order = 0;
    /**
     * Set to true by BaseAdView.executeByData for every entry built from data passed in.
     */
    private boolean crossCall = false;

    public AdEntry(String adInfo) {
        // Only the first colon splits: "12:3" gives zoneid "12" and directNo "3", while "12:3:4"
        // gives directNo "3:4"; without a colon, directNo stays "".
        int colon = adInfo.indexOf(':');
        if (colon < 0) {
            zoneid = adInfo;
        } else {
            zoneid = adInfo.substring(0, colon);
            directNo = adInfo.substring(colon + 1);
        }
    }

    public String getZoneid() { return zoneid; }
    public void setZoneid(String zoneid) { this.zoneid = zoneid; }
    public String getDirectNo() { return directNo; }
    public String getAdid() { return adid; }
    public void setAdid(String adid) { this.adid = adid; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getAdcode() { return adcode; }
    public void setAdcode(String adcode) { this.adcode = adcode; }
    public void setPubid(String pubid) { this.pubid = pubid; }
    public String getAdtype() { return adtype; }
    public void setAdtype(String adtype) { this.adtype = adtype; }
    public void setAdvidx(String advidx) { this.advidx = advidx; }
    public String getAreaidx() { return areaidx; }
    public void setAreaidx(String areaidx) { this.areaidx = areaidx; }
    public String getRealzoneid() { return realzoneid; }
    public void setRealzoneid(String realzoneid) { this.realzoneid = realzoneid; }
    public String getPassback() { return passback; }
    public void setPassback(String passback) { this.passback = passback; }
    public String getWidth() { return width; }
    public void setWidth(String width) { this.width = width; }
    public String getHeight() { return height; }
    public void setHeight(String height) { this.height = height; }
    public void setbSize(String bSize) { this.bSize = bSize; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public void setRegion(String region) { this.region = region; }
    public void setPublishercode(String publishercode) { this.publishercode = publishercode; }
    public void setMediacode(String mediacode) { this.mediacode = mediacode; }
    public void setSectioncode(String sectioncode) { this.sectioncode = sectioncode; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
    public boolean isCrossCall() { return crossCall; }
    public void setCrossCall(boolean crossCall) { this.crossCall = crossCall; }

    @Override
    public String toString() {
        return "AdEntry{zoneid=" + zoneid + ", realzoneid=" + realzoneid + ", adtype=" + adtype
                + ", adcode=" + adcode + ", pubid=" + pubid + ", advidx=" + advidx + ", areaidx=" + areaidx
                + ", order=" + order + ", price=" + price + ", size=" + bSize + ", region=" + region
                + ", codes=" + publishercode + "/" + mediacode + "/" + sectioncode
                + ", passback=" + passback + ", crossCall=" + crossCall + ", uuid=" + uuid + "}";
    }

    /** Waterfall order: the lowest order number first. */
    public static class CompareOrderAsc implements Comparator<AdEntry> {
        @Override
        public int compare(AdEntry a, AdEntry b) {
            // Integer.compare avoids the overflow that subtracting extreme orders could hit;
            // Collections.sort is stable, so entries with equal orders keep their parsed order.
            return Integer.compare(a.getOrder(), b.getOrder());
        }
    }

    /** Bidding order: the highest adv_price first; a missing or unreadable price counts as 0. */
    public static class CompareFPDesc implements Comparator<AdEntry> {
        @Override
        public int compare(AdEntry a, AdEntry b) {
            // The arguments are swapped to sort in descending order: prices "2.5" and "1.0" put
            // the 2.5 entry first.
            return Double.compare(price(b), price(a));
        }

        private static double price(AdEntry entry) {
            try {
                // An empty price or a non-number throws NumberFormatException and counts as 0, so
                // such entries sort after every positive price.
                return Double.parseDouble(entry.getPrice());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** A new list in the given order, its orders renumbered 1..n. */
    public static List<AdEntry> processNewAdList(List<AdEntry> adList) {
        // The copy is a new list, but it holds the same entry objects, so setOrder also changes
        // the entries seen by the caller's list.
        List<AdEntry> newList = new ArrayList<>(adList);
        for (int i = 0; i < newList.size(); i++) {
            // Example: three entries sorted by price that carry orders 3, 1 and 2 leave with
            // orders 1, 2 and 3.
            newList.get(i).setOrder(i + 1);
        }
        return newList;
    }
}
