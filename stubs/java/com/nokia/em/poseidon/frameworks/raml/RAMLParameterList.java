/* Stand-in for the outside Poseidon RAML framework: a list of plain values. */
package com.nokia.em.poseidon.frameworks.raml;

public class RAMLParameterList extends RAMLList
{
}
