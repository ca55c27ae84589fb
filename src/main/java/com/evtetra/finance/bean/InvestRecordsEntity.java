/*
 * A top-level subclass of BidInvestRecords that adds nothing. PlanRecordBean has its own nested
 * class with the same name.
 */
package com.evtetra.finance.bean;

public class InvestRecordsEntity extends BidInvestRecords {
}
