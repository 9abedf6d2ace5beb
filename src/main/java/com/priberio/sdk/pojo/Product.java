/*
 * Holds one product lookup result as public string fields, plus enums whose value strings encode
 * scan type, new-code flag and check result. Keyed values enter through addValue. It records each
 * one under its BeanProperty key in a private map. It also copies the value by reflection into the
 * declared field whose name matches the key, converting the text to that field's primitive type
 * when needed. Fields that match no key are set directly by callers.
 */
package com.priberio.sdk.pojo;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 产品信息
 */
public class Product implements Serializable {

	/**
	 * 查码类型
	 *
	 */
	public enum ScanType {
		/**
		 * NULL carries the empty string, the same value scanType starts with.
		 */
		NULL(""),
		/** 扫码 */

		SCAN("0"),

		/** 验证1 */
		CHECK_1("1"),
		/** 验证2 */
		CHECK_2("2"),

		/** 验证3 */
		CHECK_3("3"),
		/** 验证4 */
		CHECK_4("4");

		public String value;

		ScanType(String val) {
			this.value = val;
		}
	}

	/**
	 * 查询结果
	 *
	 */
	public enum ResultType {
		Normal,
		BlackList,
		NoItem,
		Abnormal,
	
		ReadFail,
		NoInfo
	}
	
	public enum CodeType {
		//是否为新码 1).新码   2)非新码
		ONE ("0"),
		MORE ("1");
		public String value;

		CodeType(String val) {
			this.value = val;
		}
	}
	
	/**
	 * 校验结果
	 *
	 */
	public enum CheckResult{
		//0)正常 1)异常  6)假码
		SUCCESS_0("0"),
		FAIL("1"),
		SUCCESS_6("6");
		
		public String value;

		CheckResult(String val) {
			this.value = val;
		}
	}
	

	public String scanType="";//查码类型
	public String checkResult="";// 校验结果 0)正常 1)异常 6)假码
	public String quality="";
	public String codetype;// 是否为新码 1).新码   2)非新码

	
	public String unit;// 计量单位
	
    // 后台返回
    public String suntechkey;
    public String id;// 产品ID
    public String companyId;// 所属厂商的ID
    public String code;// 该产品单品的序列号
    public String name;// 产品名字
    public String date;// 生产日期
  
    public int scanMode;
    public String spacing;
    public String province;

    public String searchCount;//查询次数

    public String imageUrl;
    public String adrCount;

    public String content;//查码结果内容
    public String result;
    
    public String interflow;
    public String location_adr;
    public String location_x;
    public String location_y;
    public String counterfeit;
    public String expandinfo;
    public String risk;
    
    public String photopath;
 
    public String scan_integral;

    /**
     * Keeps every value passed to addValue by key, including keys with no matching field; a later
     * add for the same key overwrites the earlier one.
     */
    private HashMap<BeanProperty, String> beanValues = new HashMap<BeanProperty, String>();

    public void addValue(BeanProperty key, String value) {
        // Null and the literal text null in any letter case both become the empty string before
        // storing, so "NULL" is stored as "".
        if (value == null || "null".equalsIgnoreCase(value)) {
            value = "";
        }
        beanValues.put(key, value);
        // Any lookup or conversion failure is caught and ignored after the map is updated. For
        // example, an empty string for an int field would leave the field at its old value while
        // the map still holds "".
        try {
            // 按属性名反射设置同名字段
            Field field = Product.class.getDeclaredField(key.toString());
            field.setAccessible(true);
            if (field.getType() == int.class) {
                field.setInt(this, Integer.valueOf(value));
            } else if (field.getType() == byte.class) {
                field.setByte(this, Byte.valueOf(value));
            } else if (field.getType() == short.class) {
                field.setShort(this, Short.valueOf(value));
            } else if (field.getType() == long.class) {
                field.setLong(this, Long.valueOf(value));
            } else if (field.getType() == boolean.class) {
                field.setBoolean(this, Boolean.valueOf(value));
            } else if (field.getType() == char.class) {
                // A char field takes the decimal character code, not the character itself: "65"
                // becomes 'A'.
                char val = (char) Integer.valueOf(value).intValue();
                field.setChar(this, val);
            } else if (field.getType() == float.class) {
                field.setFloat(this, Float.valueOf(value));
            } else if (field.getType() == double.class) {
                field.setDouble(this, Double.valueOf(value));
            } else {
                field.set(this, value);
            }
        } catch (NoSuchFieldException e) {
        } catch (SecurityException e) {
        } catch (NumberFormatException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Constant names must match field names exactly, because addValue looks fields up by the
     * constant's toString.
     */
    public enum BeanProperty {
        id, photos, name, searchCount, type, level, qcadr, unit, date, batch, price, locus
    }
}
