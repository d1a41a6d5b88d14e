package app.zaltatix.letest.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * PriceUtil：用于处理1,789.00和1789.00两种价格的转换
 *
 */
public class PriceUtil {

    /**
     * 字符串转换成double
     *
     * @param priceStr：字符串
     * @return price：double
     */
    public static double priceToDouble(String priceStr) {
        // Without "¥", indexOf gives -1 and the whole string is parsed. Example: "¥1,789.00" gives
        // 1789.0 with "," grouping and "." decimals, whatever the default locale. A parse failure
        // returns 0.
        String price = priceStr.substring(priceStr.indexOf("¥") + 1, priceStr.length());
        System.out.println(priceStr);
        DecimalFormat df = new DecimalFormat("#,##0.###", DecimalFormatSymbols.getInstance(Locale.US));
        double priceDouble = 0;
        try {
            priceDouble = df.parse(price).doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return priceDouble;
    }

    /**
     * double转换成字符串
     *
     * @param priceDouble：double
     * @return priceString：价格字符串
     */
    public static String doubleToPrice(double priceDouble) {

        // The format drops trailing zeros. Example: 1789.0 gives "1,789".
        return NumberFormat.getInstance(Locale.US).format(priceDouble);
    }

}
