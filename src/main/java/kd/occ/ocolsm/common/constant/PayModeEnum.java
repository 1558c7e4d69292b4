package kd.occ.ocolsm.common.constant;

/**
 * 支付方式类型: the constant's name is the number of its pay way type.
 */
public enum PayModeEnum {
    WeChatPayType
}
