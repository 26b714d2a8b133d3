/*
 * Holds one commissioning parameter, read either from a colon-separated string or from a p or list
 * element of an XML parameter file. An instance is one of three kinds. A single parameter has a
 * managed object, instance, list name, name, value and an optional operation. An item list holds
 * Items that pair optional matches parameters with update parameters. A scalar list holds values
 * that may carry old values. For lists, oldValue records the style: an empty string when items use
 * matches or scalars carry oldValue attributes, and null otherwise.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.XMLUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 *         Class that represents a single commissioning parameter set.
 *
 */
public class CommissioningParameter
{
  /**
   * The operation stays null unless the attribute form of a p element sets it, and then isDelete,
   * isUpdate and isCreate all return false.
   */
  private enum Operation {UPDATE, DELETE, CREATE};
  private enum Type {PARAMETER, ITEMLIST, SCALARLIST};

  private String myManagedObjectName = null;
  private String myDistNameSuffix = null;
  private String myInstanceId = null;
  private String myListName = null;
  private String myName = null;
  private String myValue = null;
  private String myOldValue = null;
  /**
   * A TreeSet keeps the names sorted and free of duplicates.
   */
  private Set<String> myUpdatedManagedObjectNames = new TreeSet<String>();
  private Type myType;
  private Operation myOperation;
  private List<Item> myItems = new ArrayList<Item>();
  private List<CommissioningParameter> myScalarParameters = new ArrayList<CommissioningParameter>();

  // labels in configuration file
  private static final String MANAGEDOBJECT     = "managedObject";
  private static final String INSTANCEID        = "instanceId";
  private static final String LISTNAME          = "listName";
  private static final String OPERATION         = "operation";
  private static final String LIST              = "list";
  private static final String P                 = "p";
  private static final String ITEM              = "item";
  private static final String MATCHES           = "matches";
  private static final String NAME              = "name";
  private static final String VALUE             = "value";
  private static final String OLDVALUE          = "oldValue";
  /**
   * Appended after a trailing colon so a value token exists; setValue turns it, or a value
   * literally equal to it, into "".
   */
  private static final String EMPTY_VALUE       = "EMPTY_JAVA_STRING";

  /**
   * Splits on colons, and the token count picks the layout: 2 tokens are name:value; 3 are
   * object:name:value; 4 are object:instance:name:value; 5 are object:instance:list:name:value.
   * From six tokens on, the first is the object, the next two give name and value, and the rest
   * are not read.
   */
  public CommissioningParameter(final String parameter) throws Exception
  {
    myType = CommissioningParameter.Type.PARAMETER;

    String p = parameter;

    // StringTokenizer drops empty tokens, so "obj:name:" would become name "obj" with value
    // "name". With the marker appended it gives object "obj", name "name" and value "".
    if (p.endsWith(":"))
    {
      p = p.concat(EMPTY_VALUE);
    }

    final StringTokenizer st = new StringTokenizer(p, ":");

    // countTokens counts only the tokens not yet taken, so the later checks see what remains after
    // the object token.
    if (st.countTokens() > 2)
    {
      final String distNameSuffix = st.nextToken();
      extractManagedObjectAndSuffix(distNameSuffix);
    }

    if (st.countTokens() < 2)
    {
      throw new IllegalArgumentException("Invalid parameter format");
    }

    if (st.countTokens() == 4)
    {
      setInstanceId(st.nextToken());
      setListName(st.nextToken());
    }

    if (st.countTokens() == 3)
    {
      setInstanceId(st.nextToken());
    }

    setName(st.nextToken());
    setValue(st.nextToken());
  }

  private void extractManagedObjectAndSuffix(String moParam)
  {
    // With a path like "A-1/B-2", the object name is the last segment "B-2" while the suffix keeps
    // the whole path. A missing value leaves both null.
    if (moParam != null && moParam.contains("/"))
    {
      setManagedObjectName(moParam.substring(moParam.lastIndexOf("/") + 1));
      setDistNameSuffix(moParam);
    }
    else
    {
      setManagedObjectName(moParam);
      setDistNameSuffix(moParam);
    }
  }

  /**
   * Constructs class instance based on XML commissioning parameter file element.
   * @param e Element to construct the class from.
   * @param file filename what was used to generate the element.
   * @throws Exception
   */
  public CommissioningParameter(final Element e, final String file) throws Exception
  {
    // Only p and list elements are accepted; any other element name throws.
    final String nodeName = e.getNodeName();

    if (P.equalsIgnoreCase(nodeName))
    {
      myType = CommissioningParameter.Type.PARAMETER;
      NodeList n = e.getElementsByTagName(MANAGEDOBJECT);
      if (n.getLength() > 0 &&  n.item(0).hasChildNodes())
      {
          extractManagedObjectAndSuffix(n.item(0).getFirstChild().getNodeValue());
      }

      n = e.getElementsByTagName(INSTANCEID);
      if (n.getLength() > 0 &&  n.item(0).hasChildNodes())
      {
        setInstanceId(n.item(0).getFirstChild().getNodeValue());
      }

      n = e.getElementsByTagName(LISTNAME);
      if (n.getLength() > 0 &&  n.item(0).hasChildNodes())
      {
        setListName(n.item(0).getFirstChild().getNodeValue());
      }

      // If the name or value child element is missing, the navigation throws NullPointerException
      // and the attribute form is read instead.
      try
      {
          setName(e.getElementsByTagName(NAME).item(0).getFirstChild().getNodeValue());
          setValue(e.getElementsByTagName(VALUE).item(0).getFirstChild().getNodeValue());
      }
      //Support also optional parameters provision as attributes of P
      catch (NullPointerException npe)
      {
          setName(XMLUtils.getAttributeValue(e, NAME));
          // In this form the object, instance and list name come from attributes and replace
          // whatever the child elements set above.
          extractManagedObjectAndSuffix(XMLUtils.getAttributeValue(e, MANAGEDOBJECT));
          setInstanceId(XMLUtils.getAttributeValue(e, INSTANCEID));
          setListName(XMLUtils.getAttributeValue(e, LISTNAME));
          // This is the only place the XML constructor sets an operation.
          setOperation(XMLUtils.getAttributeValue(e, OPERATION));
          // The value is the element's first child node value, or "" when the element is empty.
          setValue(e.hasChildNodes() ? e.getFirstChild().getNodeValue() : "");
      }
    }
    else if (LIST.equalsIgnoreCase(nodeName))
    {
      myType = CommissioningParameter.Type.ITEMLIST;

      // get common parts for the list (name, instanceId, managedObject)
      setName(XMLUtils.getAttributeValue(e, NAME));
      extractManagedObjectAndSuffix(XMLUtils.getAttributeValue(e, MANAGEDOBJECT));
      setInstanceId(XMLUtils.getAttributeValue(e, INSTANCEID));

      // get all the list items inside this list
      NodeList itemList = e.getElementsByTagName(ITEM);

      // Stays null until the first item is read. Every later item must agree with the first on
      // whether it has matches, and items are found at any depth below the list.
      Boolean hasMatches = null;
      for (int i = 0; i < itemList.getLength(); i++)
      {
        try
        {
          final Item item = this.new Item(itemList.item(i), getName());
          myItems.add(item);
          if (hasMatches != null && !item.getMatches().isEmpty() ^ hasMatches)
          {
            throw new IllegalArgumentException("parameter file contained an item list ("+getName()+") that has both old and new items");
          }
          hasMatches = !item.getMatches().isEmpty();
        }
        catch (Exception ex)
        {
          // Every failure is rethrown with the file name, including the mixed-items error thrown
          // just above.
          throw new IllegalArgumentException("failed to create list ("+getName()+") item from " + file + " ("+ex.getMessage()+")");
        }
      }

      // process the single parameters in list schema
      NodeList pList = e.getChildNodes();

      // Only direct p children count here, and all of them must agree on whether they carry an
      // oldValue attribute.
      Boolean isNewParam = null;
      for (int i = 0; i < pList.getLength(); i++)
      {
        Node n = pList.item(i);
        if (n.getNodeName().equalsIgnoreCase(P))
        {
          // Items are read first, so any direct p child beside items fails here.
          if (myItems.size() > 0)
          {
            throw new IllegalArgumentException("parameter file contained a list ("+getName()+") that has both items and scalar parameters");
          }
          try
          {
              String oldValue = XMLUtils.getAttributeValue(n, OLDVALUE);

              if (isNewParam != null && oldValue == null ^ isNewParam)
              {
                throw new IllegalArgumentException("parameter file contained a scalar list ("+getName()+") that has both old and new parameters");
              }
              isNewParam = oldValue == null;
              // A scalar parameter has no name: its old value comes from the attribute and its
              // value from the text.
              this.myScalarParameters.add(new CommissioningParameter(oldValue, n.getFirstChild().getNodeValue(), true));
              myType = CommissioningParameter.Type.SCALARLIST;
          }
          catch (Exception ex)
          {
            throw new IllegalArgumentException("failed to create scalar list parameter from " + file + " ("+ex.getMessage()+")");
          }
        }
      }
      // Matches or oldValue attributes give oldValue ""; otherwise it is null. A list with neither
      // items nor p children stays ITEMLIST with oldValue null.
      if (hasMatches != null)
      {
          setOldValue(hasMatches ? "" : null);
      }
      if (isNewParam != null)
      {
          setOldValue(isNewParam ? null : "");
      }
    }
    else
    {
      throw new IllegalArgumentException("unrecognized parameter file element "+nodeName);
    }
  }

  public CommissioningParameter(String name, String value)
  {
    this(name, value, false);
  }

  /**
   * The flag decides whether the first argument is stored as the old value or as the name.
   */
  public CommissioningParameter(String oldOrName, String valueOrNewValue, boolean setOldValue)
  {
    if (setOldValue)
    {
      setOldValue(oldOrName);
      setValue(valueOrNewValue);
    }
    else
    {
      setName(oldOrName);
      setValue(valueOrNewValue);
    }
  }

  public boolean isDelete()
  {
    if (myOperation == CommissioningParameter.Operation.DELETE) return true;
    return false;
  }

  public boolean isUpdate()
  {
    if (myOperation == CommissioningParameter.Operation.UPDATE) return true;
    return false;
  }

  public boolean isCreate()
  {
    if (myOperation == CommissioningParameter.Operation.CREATE) return true;
    return false;
  }

  public boolean isParameter()
  {
    if (myType == CommissioningParameter.Type.PARAMETER) return true;
    return false;
  }

  public boolean isItemList()
  {
    if (myType == CommissioningParameter.Type.ITEMLIST) return true;
    return false;
  }

  public boolean isScalarList()
  {
    if (myType == CommissioningParameter.Type.SCALARLIST) return true;
    return false;
  }

  public void addUpdatedManagedObjectName(final String managedObjectName)
  {
    myUpdatedManagedObjectNames.add(managedObjectName);
  }

  /**
   * Returns the live set, so changes made by the caller show up here.
   */
  public Set<String> getUpdatedManagedObjectNames() {
    return myUpdatedManagedObjectNames;
  }

  /**
   * Names B, A and B give "A,B", and an empty set gives "".
   */
  public String getUpdatedManagedObjectNamesString()
  {
    final StringBuilder sb = new StringBuilder();

    for (String name : myUpdatedManagedObjectNames)
    {
      sb.append(name).append(",");
    }

    if (sb.length() > 0)
    {
      sb.deleteCharAt(sb.length() - 1);
    }

    return sb.toString();
  }

  public String getManagedObjectName()
  {
    return myManagedObjectName;
  }

  public void setManagedObjectName(final String managedObjectName)
  {
    this.myManagedObjectName = managedObjectName;
  }

  public String getDistNameSuffix()
  {
    return myDistNameSuffix;
  }

  public void setDistNameSuffix(String distNameSuffix)
  {
    this.myDistNameSuffix = distNameSuffix;
  }

  public String getInstanceId()
  {
    return myInstanceId;
  }

  public void setInstanceId(final String instanceId)
  {
    this.myInstanceId = instanceId;
  }

  public String getName()
  {
    return myName;
  }

  public void setName(final String name)
  {
    this.myName = name;
  }

  public String getValue()
  {
    return myValue;
  }

  public void setValue(final String value)
  {
    if (EMPTY_VALUE.equals(value))
    {
      this.myValue = "";
    }
    else
    {
      this.myValue = value;
    }
  }

  public String getOldValue()
  {
    return myOldValue;
  }

  /**
   * Lists use this to tell the old-value or matches style from the plain style.
   */
  public boolean hasOldValue()
  {
    if (myOldValue != null) return true;
    return false;
  }

  public void setOldValue(String oldValue)
  {
    myOldValue = oldValue;
  }

  public String getListName()
  {
    return myListName;
  }

  public void setListName(final String listName)
  {
    this.myListName = listName;
  }

  /**
   * Matching ignores case, and any other text, null included, gives UPDATE.
   */
  public void setOperation(final String operation)
  {
    if (CommissioningParameter.Operation.CREATE.toString().equalsIgnoreCase(operation))
    {
      myOperation = CommissioningParameter.Operation.CREATE;
    }
    else if (CommissioningParameter.Operation.DELETE.toString().equalsIgnoreCase(operation))
    {
      myOperation = CommissioningParameter.Operation.DELETE;
    }
    else
    {
      myOperation = CommissioningParameter.Operation.UPDATE;
    }
  }

  /**
   * Both getters return the live internal lists.
   */
  public List<Item> getItems()
  {
    return myItems;
  }

  public List<CommissioningParameter> getScalarParameters()
  {
    return myScalarParameters;
  }

  /**
   * An inner class, so an Item needs an enclosing parameter and is built with this.new.
   */
  public class Item
  {
    private List<CommissioningParameter> myMatches = new ArrayList<CommissioningParameter>();
    private List<CommissioningParameter> myUpdates = new ArrayList<CommissioningParameter>();

    private Item(final Node item, final String listName) throws Exception
    {
      // get 'matches' parameters
      NodeList nl = ((Element)item).getElementsByTagName(MATCHES);

      if (nl.getLength() > 0)
      {
        // Only the first matches element is read, and its p elements are found at any depth; a
        // matches element with no p throws below.
        final NodeList matches = ((Element)nl.item(0)).getElementsByTagName(P);

        for (int j = 0; j < matches.getLength(); j++)
        {
          try
          {
              final Node n = matches.item(j);
              myMatches.add(new CommissioningParameter(XMLUtils.getAttributeValue(n, NAME), n.getFirstChild().getNodeValue()));
          }
          catch (Exception ex)
          {
            throw new IllegalArgumentException("failed to read 'matches' parameter for list " + 
            		listName + " ("+ex.getMessage()+")");
          }
        }

        if (myMatches.size() == 0)
        {
          throw new IllegalArgumentException("'matches' element was defined but didn't contain any valid parameters");
        }
      }

      // get 'updates' this Item will do; the p elements of 'matches' are not updates
      nl = ((Element)item).getElementsByTagName(P);

      for (int j = 0; j < nl.getLength(); j++)
      {
        try
        {
            final Node n = nl.item(j);
            // A p whose parent is matches is a match condition, not an update, so it is skipped.
            if (MATCHES.equals(n.getParentNode().getNodeName()))
            {
              continue;
            }
            myUpdates.add(new CommissioningParameter(XMLUtils.getAttributeValue(n, NAME), n.getFirstChild().getNodeValue()));
        }
        catch (Exception ex)
        {
          throw new IllegalArgumentException("failed to read updated item parameter for list " + 
          		listName + " ("+ex.getMessage()+")");
        }
      }

      // Every item must contain at least one update parameter.
      if (myUpdates.size() == 0)
      {
        throw new IllegalArgumentException("didn't contain any valid update parameters");
      }
    }

    public List<CommissioningParameter> getMatches()
    {
      return myMatches;
    }

    public List<CommissioningParameter> getUpdates()
    {
      return myUpdates;
    }
  }
}
