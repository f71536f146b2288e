package com.velletix.ocraction.idcard;

/**
 * The card side to detect, passed under "id_card_type". The values are the engine's side numbers.
 */
public final class XYIDCardType {

    /** 人像面 */
    public static final int ID_CARD_FRONT = 1;

    /** 国徽面 */
    public static final int ID_CARD_REVERSE = 2;

    private XYIDCardType() {
    }
}
