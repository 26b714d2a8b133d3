/* Stand-in for the outside Poseidon RAML framework: a list of items. */
package com.nokia.em.poseidon.frameworks.raml;

public class RAMLItemList extends RAMLList
{
}
