/*
 * Declares an empty class with no fields or methods.
 */
package com.drabenix.msaber.mghatAdmin.query;

public class SitePref {

}
