// Stand-in for the company's CRM API: only the members this program calls.
package cn.mirevo.crm.common.enums;

/** How leads show in the CRM after their latest refresh. */
public enum LeadsViewStatus {
    NEW,
    HOT
}
