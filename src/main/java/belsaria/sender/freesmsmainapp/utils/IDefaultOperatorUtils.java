package belsaria.sender.freesmsmainapp.utils;

import belsaria.sender.freesmsmainapp.oper.x.Operatorable;

/**
 * Tells which operator serves a number.
 */
public interface IDefaultOperatorUtils {

    /**
     * Takes an Object, so the implementation decides what form of number it accepts.
     */
    Operatorable whichOperator(Object obj);
}
