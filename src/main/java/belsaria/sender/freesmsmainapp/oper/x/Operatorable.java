/*
 * Exposes one value: an operator's index, as a boxed Integer.
 */
package belsaria.sender.freesmsmainapp.oper.x;

public interface Operatorable {

    Integer getIndex();
}
