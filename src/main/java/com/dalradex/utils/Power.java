/*
 * Holds one boolean permission flag per field and converts between the flags and a text form made
 * of entries like "goods:1;customer:0". putPower first resets every flag to its default through
 * enableAll(false). decodePowerString then splits the text into name/value pairs, and each name is
 * matched by reflection to the field with that exact name. toString writes every flag back out in
 * the same form, with each key spelled as its field name, so its output can be passed straight
 * back to putPower. Entries whose name matches no field are dropped silently, and flags missing
 * from the text keep their reset value.
 */
package com.dalradex.utils;

import com.dalradex.structs.PowerItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Power {

	/**
	 * Every flag except goods_costbuy starts false. These starting values are exactly what
	 * enableAll(false) sets, so a fresh object and one given putPower("") hold the same flags.
	 */
	public boolean goods=false;
    /**
     * This is the one inverted flag: it starts true, and enableAll sets it to the opposite of its
     * argument. Granting everything therefore clears it, and revoking everything sets it.
     */
    public boolean goods_costbuy=true;
    public boolean customer=false;
    public boolean supplier=false;
    public boolean unit=false;
    public boolean settleaccount=false;
    public boolean worker=false;
    public boolean huiyuan=false;
    public boolean salebill=false;
    public boolean salebillmanage=false;
    public boolean saleback=false;
    public boolean salebackmanage=false;
    public boolean buybill=false;
    public boolean buybillmanage=false;
    public boolean buyback=false;
    public boolean buybackmanage=false;


    public boolean pandian=false;
    public boolean pandianmanage=false;
    public boolean stockquery=false;

    public boolean receviable=false;
    public boolean receviablebills=false;
    public boolean payment=false;
    public boolean paymentbills=false;
    public boolean dayshouzhi=false;

    public boolean salereport=false;
    public boolean buyreport=false;
    public boolean jinyingzhuangkuang=false;
    public boolean profitreport=false;
    public boolean yejireport=false;
    public boolean moneywaterreport=false;

    public boolean poswork=false;
    public boolean pos_salereport=false;
    public boolean pos_jinyingzhuangkuang=false;
    public boolean pos_yejireport=false;
    public boolean pos_shouyingreport=false;

    public boolean systembaseinfo=false;
    public boolean pospaytype=false;

    /**
     * Splits on ';' and then splits each piece on ':', keeping only pieces with exactly two parts.
     * A value of 1 gives true and any other integer gives false. For "goods:1;unit:2;bad;a:b:c"
     * the result is goods=true and unit=false, and the last two pieces are skipped. An empty input
     * splits into one empty piece with no colon, so the list comes back empty. A second part that
     * is not an integer makes Integer.parseInt throw NumberFormatException out of this method.
     */
    public static List<PowerItem> decodePowerString(String powerString){
        List<PowerItem> powers=new ArrayList<>();
        if(powerString!=""){
        String strs[] = powerString.split(";");
        if (strs.length > 0) {
            for (int i = 0; i < strs.length; i++) {

                String abc[] = strs[i].split(":");
                if (abc.length == 2) {

                    powers.add(new PowerItem(abc[0], Integer.parseInt(abc[1]) == 1 ? true : false));
                }

            }
        }
        }

        return powers;
    }
    /**
     * Resets first, so the result reflects only the given text and is not merged with earlier
     * flags. Decoding runs outside the try block. A NumberFormatException from a bad value
     * therefore propagates after this object has already been reset to defaults.
     */
    public Power putPower(String powerString){
        enableAll(false);
        List<PowerItem> powers= decodePowerString(powerString);
        if(powers.size()>0){
            for(PowerItem item:powers){
                // Any exception here, such as NoSuchFieldException for an unknown name, is
                // swallowed so that one bad entry does not stop the rest. getDeclaredField
                // searches the runtime class, so only fields declared directly on that class can
                // match.
                try {

                    // fields are matched by name
                    Field field = this.getClass().getDeclaredField(item.name);
                    field.setAccessible(true);
                    field.set(this, item.power);
                }catch(Exception e){

                }
            }
        }

        return this;
    }
    /**
     * Sets all 37 flags in one call and returns this for chaining. putPower relies on it to clear
     * old flags before it applies new ones, so a flag added to the class also needs a line here.
     */
    public  Power enableAll(boolean power){
        huiyuan=power;
        worker=power;
        settleaccount=power;
        unit=power;
        supplier=power;
        customer=power;
        goods=power;
        buybackmanage=power;
        buyback=power;
        buybillmanage=power;
        buybill=power;
        salebackmanage=power;
        saleback=power;
        salebillmanage=power;
        salebill=power;

        stockquery=power;
        pandianmanage=power;
        pandian=power;

        dayshouzhi=power;
        paymentbills=power;
        payment=power;
        receviablebills=power;
        receviable=power;

        moneywaterreport=power;
        yejireport=power;
        profitreport=power;
        jinyingzhuangkuang=power;
        buyreport=power;
        salereport=power;

        pos_shouyingreport=power;
        pos_yejireport=power;
        pos_jinyingzhuangkuang=power;
        pos_salereport=power;
        poswork=power;

        pospaytype=power;
        systembaseinfo=power;

        goods_costbuy=!power;
        return this;
    }

    /**
     * Builds the same form that decodePowerString reads, writing 1 for true and 0 for false. The
     * last entry, pospaytype, has no trailing ';'. That makes no difference, because split ignores
     * a trailing empty piece either way. The key order differs from the declaration order
     * (settleaccount comes after stockquery), which does no harm because decoding matches by name.
     */
    @Override
    public String toString(){
        String goodsS="";
        String goods_costbuyS="";
        String customerS="";
        String supplierS="";
        String unitS="";
        String workerS="";
        String huiyuanS="";

        String salebillS="";
        String salebillmanageS="";
        String sale_backS="";
        String sale_backmanageS="";
        String buybillS="";
        String buybillmanageS="";
        String buy_backS="";
        String buy_backmanageS="";


        String pandianS="";
        String pandianmanageS="";
        String stockqueryS="";
        String settleaccountS="";

        String receviableS="";
        String receviablebillsS="";
        String paymentS="";
        String paymentbillsS="";
        String dayshouzhiS="";

        String moneywaterreportS="";
        String salereport_s="";
        String buyreport_s="";
        String jinyingzhuangkuangS="";
        String profitreport_s="";
        String yejireport_s="";

        String poswork_s="";

        String pos_salereport_s="";
        String pos_jinyingzhuangkuang_s="";
        String pos_yejireport_s="";
        String pos_shouyingreport_s="";

        String systembaseinfo_s="";
        String pospaytype_s="";


        // Each key literal must equal its field name exactly, or putPower will not find the field
        // when this string is read back. The local variable names, such as sale_backS, play no
        // part.
        goodsS="goods:"+(goods==true?1:0)+";";
        goods_costbuyS="goods_costbuy:"+(goods_costbuy==true?1:0)+";";
        customerS="customer:"+(customer==true?1:0)+";";
        supplierS="supplier:"+(supplier==true?1:0)+";";
        unitS="unit:"+(unit==true?1:0)+";";
        workerS="worker:"+(worker==true?1:0)+";";
        huiyuanS="huiyuan:"+(huiyuan==true?1:0)+";";

        salebillS="salebill:"+(salebill==true?1:0)+";";
        salebillmanageS="salebillmanage:"+(salebillmanage==true?1:0)+";";
        sale_backS="saleback:"+(saleback==true?1:0)+";";
        sale_backmanageS="salebackmanage:"+(salebackmanage==true?1:0)+";";

        buybillS="buybill:"+(buybill==true?1:0)+";";
        buybillmanageS="buybillmanage:"+(buybillmanage==true?1:0)+";";
        buy_backS="buyback:"+(buyback==true?1:0)+";";
        buy_backmanageS="buybackmanage:"+(buybackmanage==true?1:0)+";";


        pandianS="pandian:"+(pandian==true?1:0)+";";
        pandianmanageS="pandianmanage:"+(pandianmanage==true?1:0)+";";
        stockqueryS="stockquery:"+(stockquery==true?1:0)+";";
        settleaccountS="settleaccount:"+(settleaccount==true?1:0)+";";

        receviableS="receviable:"+(receviable==true?1:0)+";";
        receviablebillsS="receviablebills:"+(receviablebills==true?1:0)+";";
        paymentS="payment:"+(payment==true?1:0)+";";
        paymentbillsS="paymentbills:"+(paymentbills==true?1:0)+";";
        dayshouzhiS="dayshouzhi:"+(dayshouzhi==true?1:0)+";";

        moneywaterreportS="moneywaterreport:"+(moneywaterreport==true?1:0)+";";
        salereport_s="salereport:"+(salereport==true?1:0)+";";
        buyreport_s="buyreport:"+(buyreport==true?1:0)+";";
        jinyingzhuangkuangS="jinyingzhuangkuang:"+(jinyingzhuangkuang==true?1:0)+";";
        profitreport_s="profitreport:"+(profitreport==true?1:0)+";";
        yejireport_s="yejireport:"+(yejireport==true?1:0)+";";

        poswork_s="poswork:"+(poswork==true?1:0)+";";
        pos_salereport_s="pos_salereport:"+(pos_salereport==true?1:0)+";";
        pos_jinyingzhuangkuang_s="pos_jinyingzhuangkuang:"+(pos_jinyingzhuangkuang==true?1:0)+";";
        pos_yejireport_s="pos_yejireport:"+(pos_yejireport==true?1:0)+";";
        pos_shouyingreport_s="pos_shouyingreport:"+(pos_shouyingreport==true?1:0)+";";

        systembaseinfo_s="systembaseinfo:"+(systembaseinfo==true?1:0)+";";
        pospaytype_s="pospaytype:"+(pospaytype==true?1:0);

        String powerString=goodsS+goods_costbuyS+customerS+supplierS+unitS+
                workerS+huiyuanS+salebillS+salebillmanageS+ sale_backS+ sale_backmanageS+ buybillS+ buybillmanageS+
                buy_backS+ buy_backmanageS+pandianS+pandianmanageS+stockqueryS+
                settleaccountS+receviableS+receviablebillsS+paymentS+paymentbillsS+dayshouzhiS+
                moneywaterreportS+salereport_s+buyreport_s+jinyingzhuangkuangS+profitreport_s+yejireport_s+
                poswork_s+pos_salereport_s+pos_jinyingzhuangkuang_s+pos_yejireport_s+pos_shouyingreport_s+
                systembaseinfo_s+pospaytype_s;


        return powerString;
    }


}
