// Stand-in for the country picker's Country: the ISO countries with their display names.
package com.country.picker;

import com.quamelio.randomvideocall.livetalk.R;

import java.util.Arrays;
import java.util.Locale;

public class CountryInfo {
    private static CountryInfo[] all;

    public final String countryCode;
    public final String countryName;
    public final int flag;

    CountryInfo(String countryCode, String countryName, int flag) {
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.flag = flag;
    }

    // Every ISO 3166 country, sorted by name; one placeholder flag for all.
    public static synchronized CountryInfo[] getAllCountries() {
        if (all == null) {
            String[] codes = Locale.getISOCountries();
            CountryInfo[] list = new CountryInfo[codes.length];
            for (int i = 0; i < codes.length; i++) {
                String name = new Locale("", codes[i]).getDisplayCountry(Locale.ENGLISH);
                list[i] = new CountryInfo(codes[i], name, R.drawable.flag_placeholder);
            }
            Arrays.sort(list, (x, y) -> x.countryName.compareToIgnoreCase(y.countryName));
            all = list;
        }
        return all.clone();
    }
}
