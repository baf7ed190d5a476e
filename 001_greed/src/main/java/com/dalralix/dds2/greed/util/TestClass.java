/*
 * Prints sample results to standard error to show how BigDecimal scale, rounding mode and string
 * forms behave, and the epoch milliseconds of one date parsed in GMT.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.dds2.greed.agent.strategy.StratUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class TestClass {

    public static final BigDecimal ONE_MILLION = new BigDecimal("1000000") ;

    public static void main(String[] args) throws ParseException {

        SimpleDateFormat SDF = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        // Setting GMT makes the printed millisecond value independent of the machine's default
        // time zone.
        SDF.setTimeZone(TimeZone.getTimeZone("GMT"));

        System.err.println(SDF.parse("2014.12.01 11:25:20").getTime());
        
        BigDecimal buySecAmount = new BigDecimal("1246835") ;
        BigDecimal buyAmount = new BigDecimal("1000000") ;
        
        // divide with only a rounding mode keeps the dividend's scale, here 0, so 1.246835 rounds
        // to 1.
        BigDecimal positionPrice = buySecAmount.divide(buyAmount, RoundingMode.HALF_EVEN);
        System.err.println(positionPrice);

        BigDecimal buySecAmount1 = new BigDecimal("1246835.000000") ;
        BigDecimal buyAmount1 = new BigDecimal("1000000.00000") ;
        
        BigDecimal positionPrice1 = buySecAmount1.divide(buyAmount1, RoundingMode.HALF_EVEN);
        System.err.println(positionPrice1);
        
        // valueOf(double) takes its scale from Double.toString, giving scale 6 here and scale 1
        // for 1000000.0.
        BigDecimal buySecAmount2 = BigDecimal.valueOf(1246835.123456) ;
        BigDecimal buyAmount2 = BigDecimal.valueOf(1000000.0);        
        BigDecimal positionPrice2 = buySecAmount2.divide(buyAmount2, RoundingMode.HALF_EVEN);
        System.err.println(positionPrice2);

        BigDecimal amount;
        amount = new BigDecimal("1000000");
        // setScale(-6) without a rounding mode needs no rounding here, leaving unscaled value 1
        // and scale -6, so toString prints 1E+6 while toPlainString prints 1000000.
        amount = amount.setScale(-6);
        
        System.err.println("to String amount: " + amount + "; toPlainString(): " + amount.toPlainString() );
        System.err.println("Percision: " + amount.precision() + "; scale: " + amount.scale()) ;
        
        StratUtils.round(amount, amount.precision()) ;
        
        System.err.println("1000000.000000 to plainString() : " + buyAmount2.toPlainString() + " ; to string(): " + buyAmount2.toString() );
        
        String aaa = amount.toPlainString();
        
        BigDecimal newAmount = new BigDecimal(aaa);
        System.err.println(newAmount);

        BigDecimal divisor = BigDecimal.valueOf(1234.12343);
        // Division without a scale or MathContext throws ArithmeticException when the exact
        // quotient has no terminating decimal expansion.
        System.err.println(amount.divide(divisor));
        
        BigDecimal aaaa = BigDecimal.valueOf(3);
        BigDecimal bbb = BigDecimal.valueOf(4);
        BigDecimal ccc = aaaa.divide(bbb,10,RoundingMode.FLOOR);
        
        System.out.println("c="+ccc);

    }

}
