// Stand-in for the sibling application ocbase: the outcome of a payment call.
package kd.occ.ocbase.common.pay.config;

public enum TradeStatus {
    SUCCESS,
    FAILED
}
