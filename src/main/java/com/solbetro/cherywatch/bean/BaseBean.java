/*
 * Empty parent type whose only role is to make subclasses such as Device Serializable.
 */
package com.solbetro.cherywatch.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
}
