/*
 * Declares an empty type with no fields or methods of its own.
 */
package com.drabenix.msaber.mghatAdmin.Database;

public class SiteInfo
{
}
