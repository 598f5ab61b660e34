/*
 * Holds one order ticket as plain Strings, with no parsing or checks, so null or empty values pass
 * through unchanged. The ticket, employee, customer and shoe details are fixed by the constructor.
 * The stage fields have setters: the three colours, the next stage label and the elapsed time.
 * These let one object be restyled and have its clock moved on in place as the ticket advances,
 * without building a new ticket. OrderStatus is stage information but has no setter, so it keeps
 * its constructor value.
 */
package com.example.hakunamatata.shoesticket.model;

/**
 * An order ticket: one shoe for one customer, at its stage, with the stage's colours. CreatedDate
 * holds the time since the ticket was made, as "mm:ss".
 */
public class OrderData {
    /**
     * Read-only after construction. CurrentStock and Size are text, so any caller doing arithmetic
     * on them must parse them first.
     */
    private String TicketID, EmployeeID, EmployeeName, CustomerName, ShoeID, StyleCode, ColorCode, Size, RackLocation, CurrentStock;
    /**
     * All but OrderStatus can be overwritten later. CreatedDate is the elapsed-time text, which a
     * caller replaces as time passes, e.g. 10:00 becoming 10:10 after ten seconds.
     */
    private String TicketBackgroundColor, TicketGoneColor, TicketButtonColor, TicketNextStage, CreatedDate, OrderStatus;

    /**
     * Sixteen positional String arguments, so swapping two neighbours such as styleCode and
     * colorCode still compiles. Callers must keep exactly this order or fields silently take each
     * other's values.
     */
    public OrderData(String ticketID, String employeeID, String employeeName, String customerName, String shoeID,
                     String styleCode, String colorCode, String size, String rackLocation, String currentStock,
                     String ticketBackgroundColor, String ticketGoneColor, String ticketButtonColor,
                     String ticketNextStage, String createdDate, String orderStatus) {
        TicketID = ticketID;
        EmployeeID = employeeID;
        EmployeeName = employeeName;
        CustomerName = customerName;
        ShoeID = shoeID;
        StyleCode = styleCode;
        ColorCode = colorCode;
        Size = size;
        RackLocation = rackLocation;
        CurrentStock = currentStock;
        TicketBackgroundColor = ticketBackgroundColor;
        TicketGoneColor = ticketGoneColor;
        TicketButtonColor = ticketButtonColor;
        TicketNextStage = ticketNextStage;
        CreatedDate = createdDate;
        OrderStatus = orderStatus;
    }

    public String getTicketID() {
        return TicketID;
    }

    public String getEmployeeID() {
        return EmployeeID;
    }

    public String getEmployeeName() {
        return EmployeeName;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public String getShoeID() {
        return ShoeID;
    }

    public String getStyleCode() {
        return StyleCode;
    }

    public String getColorCode() {
        return ColorCode;
    }

    public String getSize() {
        return Size;
    }

    public String getRackLocation() {
        return RackLocation;
    }

    public String getCurrentStock() {
        return CurrentStock;
    }

    public String getTicketBackgroundColor() {
        return TicketBackgroundColor;
    }

    /**
     * Only changes the stored value; nothing is notified, so a view already showing the ticket
     * keeps the old colour until it is bound again.
     */
    public void setTicketBackgroundColor(String ticketBackgroundColor) {
        TicketBackgroundColor = ticketBackgroundColor;
    }

    public String getTicketGoneColor() {
        return TicketGoneColor;
    }

    public void setTicketGoneColor(String ticketGoneColor) {
        TicketGoneColor = ticketGoneColor;
    }

    public String getTicketButtonColor() {
        return TicketButtonColor;
    }

    public void setTicketButtonColor(String ticketButtonColor) {
        TicketButtonColor = ticketButtonColor;
    }

    public String getTicketNextStage() {
        return TicketNextStage;
    }

    public void setTicketNextStage(String ticketNextStage) {
        TicketNextStage = ticketNextStage;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    /**
     * Stored as given, with no format check. A caller moving the clock on must itself build the
     * mm:ss text, e.g. 59:59 plus one second giving 60:00.
     */
    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    public String getOrderStatus() {
        return OrderStatus;
    }
}
