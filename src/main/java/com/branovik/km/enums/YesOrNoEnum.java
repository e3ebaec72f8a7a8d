/*
 * Two-valued flag enum stored as a Short column value through IBaseEnum, with a description and a
 * lookup from the stored value.
 */
package com.branovik.km.enums;

/**
 * 是否枚举
 */
public enum  YesOrNoEnum implements IBaseEnum<Short>{

    NO("0","否"),
    YES("1","是");

    private Short value;

    private String desc;

    YesOrNoEnum(String value, String desc) {
        // The value is given as a string and parsed once at construction, so NO holds (short) 0
        // and YES holds (short) 1.
        this.value = Short.parseShort(value);
        this.desc = desc;
    }

    @Override
    public Short getValue() {
        return this.value;
    }

    @Override
    public String getDesc() {
        return this.desc;
    }

    /**
     * Returns the raw IBaseEnum type, so callers must cast to use it as YesOrNoEnum.
     */
    public static IBaseEnum getEnum(Short value) {
        for (YesOrNoEnum enumEntity : YesOrNoEnum.values()) {
            // Uses equals on boxed Short, so a null argument or any number other than 0 or 1 falls
            // through to null.
            if (enumEntity.getValue().equals(value)) {
                return enumEntity;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Produces the value and the description joined by a colon, e.g. YES gives "1:是".
        return this.value + ":" + this.desc;
    }
}
