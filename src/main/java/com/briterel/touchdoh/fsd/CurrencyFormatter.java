/*
 * Formats chart values and axis labels as a number followed by a currency suffix; both formatter
 * interfaces share one DecimalFormat. The suffix is added directly, so any space must be part of
 * the currency string.
 */
package com.briterel.touchdoh.fsd;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class CurrencyFormatter implements IValueFormatter, IAxisValueFormatter {

    protected DecimalFormat mFormat;

    protected String mCurrency;

    public CurrencyFormatter(String currency)
    {
        // Grouping, exactly two decimals and at least one integer digit: 0.5 gives "0.50" and
        // 1234.5 gives "1,234.50".
        mFormat = new DecimalFormat("###,###,##0.00");
        mCurrency = currency;
    }

    public CurrencyFormatter(DecimalFormat format, String currency)
    {
        mFormat = format;
        mCurrency = currency;
    }

   @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // With the default format and " KSH", 1234.5 gives "1,234.50 KSH".
        return mFormat.format(value) + mCurrency;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return mFormat.format(value) + mCurrency;
    }

    @Override
    public int getDecimalDigits() {
        // As many as mFormat prints, two for the default format.
        return mFormat.getMaximumFractionDigits();
    }
}
