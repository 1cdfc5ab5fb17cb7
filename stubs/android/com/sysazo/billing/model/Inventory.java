// Stand-in for the billing library's inventory (owned purchases) (com.sysazo.billing), which no
// registry serves. The app only passes it on; the stand-in's inventory is always empty.
package com.sysazo.billing.model;

public class Inventory {
}
