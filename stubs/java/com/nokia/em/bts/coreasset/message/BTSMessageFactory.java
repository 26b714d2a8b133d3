/* Stand-in for the outside BTS framework: the factory of the core asset messages. Messages
 * travel as serialized objects here, so it has nothing to build. */
package com.nokia.em.bts.coreasset.message;

public class BTSMessageFactory
{
}
