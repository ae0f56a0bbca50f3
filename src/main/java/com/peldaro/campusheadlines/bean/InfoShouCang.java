package com.peldaro.campusheadlines.bean;

import java.util.List;

/**
 * Holds result, total as a String, and rows reusing ItemNews.DataList.
 */
public class InfoShouCang {
    public int result;
    public String total;
    public List<ItemNews.DataList> data;

}
