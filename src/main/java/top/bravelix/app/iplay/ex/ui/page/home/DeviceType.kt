/*
 * Lists the device kinds that a DeviceConfig records in its type field.
 */
package top.bravelix.app.iplay.ex.ui.page.home

enum class DeviceType {
    Phone, Tablet, TV, Desktop
}
