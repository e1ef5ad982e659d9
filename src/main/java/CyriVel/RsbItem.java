/*
 * Holds one record of named attributes. attributes maps each name to an int slot and values keeps
 * each slot's value, so the two must change together, as putValue and addValue do. Names are
 * case-normalized through PathUtils unless the item is case-sensitive, and a bare name is also
 * tried with each namespaces entry as prefix. A slot holds either a single value or a Vector of
 * values; addValue and addValueAt grow a single value into a list, and getIndexedValue reads one
 * element back. nullValueIndexes remembers slots first filled with null so a later value can keep
 * that null.
 */
package CyriVel;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class RsbItem {
   /**
    * Maps each name to its slot. A new name gets attributes.size() as its slot, so slots run 0, 1,
    * 2 and so on as long as no entry is removed.
    */
   private HashMap attributes;
   private Vector values;
   private Vector namespaces;
   private boolean caseSensitive;
   /**
    * Holds the slot numbers whose value addValue stored as null; hasNullValues stays true while
    * this list has any entry. Only addValue reads or changes them, and it creates the list on
    * first use.
    */
   Vector<Integer> nullValueIndexes = null;
   boolean hasNullValues = false;

   /**
    * The new item shares the very same attributes, values and namespaces objects, so a change
    * through either item shows in both. The null tracking is not carried over.
    */
   public static RsbItem copy(RsbItem source) {
      return new RsbItem(source.isCaseSensitive(), source.attributes, source.values, source.getNamespaces());
   }

   /**
    * New map and vector objects are built, but each value is the same object as before, so a
    * Vector held in a slot stays shared. Namespaces and the null tracking are not copied.
    */
   public static RsbItem deepCopy(RsbItem source) throws ProcessingException {
      if (source == null) {
         return null;
      } else {
         RsbItem result = new RsbItem(source.isCaseSensitive());
         HashMap resultAttributes = result.getAttributes();
         Enumeration keys = PathUtils.keys(source.attributes);

         while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            resultAttributes.put(key, (Integer)source.attributes.get(key));
         }

         Vector resultValues = result.getValues();
         // setSize comes first so that setElementAt can fill each slot by position.
         resultValues.setSize(source.values.size());

         for(int i = 0; i < source.values.size(); ++i) {
            resultValues.setElementAt(source.values.elementAt(i), i);
         }

         return result;
      }
   }

   /**
    * Does nothing when other is null or has no attributes. When both items have attributes, each
    * of other's names is written by putValue with the value from its slot: names already here keep
    * their slot and new names are appended. When this item has none, its attributes, values and
    * namespaces are replaced by copies of other's.
    */
   public void merge(RsbItem other) throws ProcessingException {
      if (other != null) {
         if (other.attributes != null && other.attributes.size() > 0) {
            if (this.attributes != null && this.attributes.size() > 0) {
               // size is the larger of other's attribute count and value count, so every slot that
               // can hold a value has a place in names; for example, 3 attributes and 5 values
               // give size 5.
               int size = other.attributes.size();
               if (other.values != null && other.values.size() > size) {
                  size = other.values.size();
               }

               // names whose index lies beyond the value range are added without a value
               Vector overflow = null;
               String[] names = new String[size];
               Enumeration keys = PathUtils.keys(other.attributes);

               while(keys.hasMoreElements()) {
                  String key = (String)keys.nextElement();
                  if (key != null) {
                     int index = (Integer)other.attributes.get(key);
                     if (index < size) {
                        names[index] = key;
                     } else {
                        if (overflow == null) {
                           overflow = new Vector();
                        }

                        overflow.add(key);
                     }
                  }
               }

               // A name whose slot lies past the end of other.values merges as null; with count 2,
               // a name at slot 2 is written with null.
               int count = other.values == null ? 0 : other.values.size();

               for(int i = 0; i < size; ++i) {
                  String name = names[i];
                  if (name != null) {
                     this.putValue(name, i < count ? other.values.elementAt(i) : null);
                  }
               }

               if (overflow != null) {
                  for(int i = 0; i < overflow.size(); ++i) {
                     this.putValue((String)overflow.get(i), (Object)null);
                  }
               }
            } else {
               // This item is treated as empty here. Its map is cleared and refilled with other's
               // name-to-slot pairs, keeping other's slot numbers so the copied values line up.
               if (this.attributes == null) {
                  this.attributes = new HashMap();
               } else {
                  this.attributes.clear();
               }

               Enumeration keys = PathUtils.keys(other.attributes);

               while(keys.hasMoreElements()) {
                  Object key = keys.nextElement();
                  Object index = other.attributes.get(key);
                  this.attributes.put(key, index);
               }

               if (other.values != null) {
                  if (this.values == null) {
                     this.values = new Vector();
                  } else {
                     this.values.clear();
                  }

                  Iterator valueIterator = other.values.iterator();

                  while(valueIterator.hasNext()) {
                     Object value = valueIterator.next();
                     this.values.add(value);
                  }
               }

               if (other.namespaces != null) {
                  if (this.namespaces == null) {
                     this.namespaces = new Vector();
                  } else {
                     this.namespaces.clear();
                  }

                  Iterator namespaceIterator = other.namespaces.iterator();

                  while(namespaceIterator.hasNext()) {
                     Object namespace = namespaceIterator.next();
                     this.namespaces.add(namespace);
                  }
               }
            }

         }
      }
   }

   public RsbItem() {
      this.caseSensitive = false;
      this.namespaces = new Vector();
      this.attributes = new HashMap();
      this.values = new Vector();
   }

   public RsbItem(boolean caseSensitive) {
      this.caseSensitive = caseSensitive;
      this.namespaces = new Vector();
      this.attributes = new HashMap();
      this.values = new Vector();
   }

   /**
    * The given objects are used as they are, without copying. attributes and values must not be
    * null, because lookups and writes call methods on them directly.
    */
   public RsbItem(boolean caseSensitive, HashMap attributes, Vector values, Vector namespaces) {
      this.caseSensitive = caseSensitive;
      this.namespaces = namespaces;
      this.attributes = attributes;
      this.values = values;
   }

   public boolean isCaseSensitive() {
      return this.caseSensitive;
   }

   /**
    * Moving to case-insensitive is refused once any name is stored, since names added while
    * case-sensitive were kept without normalization. Switching on, or switching off on an empty
    * item, goes through.
    */
   public void setCaseSensitive(boolean caseSensitive) throws ProcessingException {
      if (!caseSensitive && this.attributes.size() > 0) {
         throw new ProcessingException("RSBItem", "An item that already has attributes cannot be changed from case-sensitive to case-insensitive.");
      } else {
         this.caseSensitive = caseSensitive;
      }
   }

   public HashMap getAttributes() {
      return this.attributes;
   }

   public void setAttributes(HashMap attributes) {
      this.attributes = attributes;
   }

   public Vector getValues() {
      return this.values;
   }

   /**
    * Slots 0 to 4096 inclusive are accepted and any other index throws, whereas setValueAt ignores
    * such an index without notice.
    */
   public void setStringAt(String value, int index) throws ProcessingException {
      if (index >= 0 && index <= 4096) {
         this.setValueAt((Object)value, index);
      } else {
         throw new ProcessingException("rsb:item", "Invalid index " + index);
      }
   }

   /**
    * values grows with nulls up to index, so writing slot 5 into a 2-element vector leaves slots 2
    * to 4 null.
    */
   public void setValueAt(Object value, int index) {
      if (index >= 0 && index <= 4096) {
         if (this.values.size() < index + 1) {
            this.values.setSize(index + 1);
         }

         this.values.setElementAt(value, index);
      }
   }

   /**
    * An unknown name gives -1, which getValueAt turns into null, so a missing name and a stored
    * null look the same to callers.
    */
   public Object getValue(String name) {
      Object value = null;
      int index = this.indexOf(name);
      value = this.getValueAt(index);
      return value;
   }

   public Object getValueAt(int index) {
      return index >= 0 && index + 1 <= this.values.size() ? this.values.get(index) : null;
   }

   /**
    * A single String becomes a one-element list. A stored Vector is returned as the same object,
    * so adding to it changes the item. Any other type, or a missing name, gives null.
    */
   public Vector getValueList(String name) {
      Vector list = null;
      Object value = this.getValue(name);
      if (value instanceof String) {
         list = new Vector();
         list.add(value);
      } else if (value instanceof Vector) {
         list = (Vector)value;
      }

      return list;
   }

   /**
    * Any negative index means no explicit index: it reads the only element of a list, or the plain
    * value, and throws if the list holds more than one. For a plain value, index 0 or below
    * returns it and any index above 0 gives null. For example, a list [a, b] gives b at index 1
    * and null at index 5.
    */
   public Object getIndexedValue(String name, int index) throws ProcessingException {
      Object value = this.getValue(name);
      if (value instanceof Vector) {
         Vector list = (Vector)value;
         if (list.size() > 1 && index < 0) {
            throw new ProcessingException("rsb:item", "More than one value is available for the attribute '" + name + "'. Please be explicit by using a name of the form attrname#1.");
         }

         if (index < 0) {
            index = 0;
         }

         value = index < list.size() ? list.get(index) : null;
      } else if (index > 0) {
         value = null;
      }

      return value;
   }

   public void setValues(Vector values) {
      this.values = values;
   }

   public Vector getNamespaces() {
      return this.namespaces;
   }

   public void setNamespaces(Vector namespaces) {
      this.namespaces = namespaces;
   }

   /**
    * Each name whose prefix and local name both pass the filter goes into matches with an
    * empty-string value, unless the filter is an exclude filter. Nothing is ever removed from
    * matches.
    */
   public void collectMatchingKeys(AttributeFilter filter, HashMap matches, boolean recursive) {
      Enumeration keys = PathUtils.keys(this.attributes);

      while(keys.hasMoreElements()) {
         boolean prefixMatched = false;
         boolean nameMatched = false;
         String key = (String)keys.nextElement();
         String prefix = "";
         // 58 and 64 are the character codes of ':' and '@'. For example, 'ns:id' gives prefix ns
         // and local name id, while 'a@b:c' keeps its whole text as the local name.
         int colon = key.indexOf(58);
         if (colon != -1) {
            // a colon after an '@' does not separate a namespace prefix
            int at = key.indexOf(64);
            if (at >= 0 && colon > at) {
               colon = -1;
            }
         }

         String localName;
         if (colon != -1) {
            prefix = key.substring(0, colon);
            localName = key.substring(colon + 1);
         } else {
            localName = key;
         }

         // Without a namespace pattern, only unprefixed names qualify, unless capability 5 is on
         // and the name pattern is '*', which also lets prefixed names through.
         if (filter.namespacePattern != null) {
            if (WildcardMatcher.matches(prefix, filter.namespacePattern)) {
               prefixMatched = true;
            }
         } else {
            if (prefix.equals("")) {
               prefixMatched = true;
            }

            if (Capabilities.isEnabled(5) && filter.namePattern.equals("*")) {
               prefixMatched = true;
            }
         }

         // Wildcards are used only when useWildcards is set; otherwise the local name must equal
         // the pattern exactly, case included. A null name pattern matches nothing.
         if (filter.namePattern != null) {
            if (filter.useWildcards) {
               if (WildcardMatcher.matches(localName, filter.namePattern)) {
                  nameMatched = true;
               }
            } else if (filter.namePattern.equals(localName)) {
               nameMatched = true;
            }
         }

         if (prefixMatched && nameMatched && !filter.exclude) {
            matches.put(key, "");
         }
      }

   }

   public int indexOf(String name) {
      return this.findIndex(name, false);
   }

   /**
    * The name is first tried as given. Only on a miss, on a case-insensitive item, with exactCase
    * false, is it retried in normalized form, and that retry is skipped when normalizing changes
    * nothing. An empty item or a null or empty name gives -1.
    */
   public int findIndex(String name, boolean exactCase) {
      int index = -1;
      if (this.attributes.size() > 0 && name != null && name.length() > 0) {
         index = this.lookupIndex(name);
         if (index == -1 && !this.caseSensitive && !exactCase) {
            String normalized = PathUtils.normalizeCase(name);
            if (!name.equals(normalized)) {
               index = this.lookupIndex(normalized);
            }
         }

         return index;
      } else {
         return index;
      }
   }

   /**
    * A bare name with no colon that is not stored directly is tried as 'namespace:name' for each
    * namespace in order, and the first hit wins. With namespaces [a, b] and a stored 'b:id',
    * looking up 'id' returns the slot of 'b:id'.
    */
   private int lookupIndex(String name) {
      Object index = this.attributes.get(name);
      if (index == null && name.indexOf(58) == -1 && this.namespaces != null) {
         for(int i = 0; i < this.namespaces.size(); ++i) {
            String namespace = (String)this.namespaces.elementAt(i);
            index = this.attributes.get(namespace + ":" + name);
            if (index != null) {
               break;
            }
         }
      }

      if (index == null) {
         return -1;
      } else {
         return (Integer)index;
      }
   }

   public boolean addValueChecked(String name, String value, int index, boolean check) throws ProcessingException {
      this.addValueAt(name, value, index);
      return true;
   }

   /**
    * Adds a value under name. A new name gets the next slot, a slot holding a String becomes a
    * two-element list, a list gets the value appended, and any other stored type is left alone. An
    * empty slot is set directly, except that a slot listed in nullValueIndexes becomes [null,
    * value]: addValue("x", null) then addValue("x", "1") gives [null, "1"].
    */
   public void addValue(String name, String value) throws ProcessingException {
      if (this.nullValueIndexes == null) {
         this.nullValueIndexes = new Vector();
      }

      if (!this.caseSensitive) {
         name = PathUtils.normalizeCase(name);
      }

      // The name is already normalized here, so when case-insensitive exactCase is true and
      // findIndex skips a second normalization. When case-sensitive, findIndex does no retry
      // whatever the flag.
      int index = this.findIndex(name, !this.caseSensitive);
      if (index == -1) {
         int newIndex = this.attributes.size();
         this.attributes.put(name, newIndex);
         this.setValueAt((Object)value, newIndex);
         if (value == null) {
            this.nullValueIndexes.add(newIndex);
            this.hasNullValues = true;
         }
      } else {
         Object existing = null;
         if (this.values.size() > index) {
            existing = this.values.get(index);
         }

         if (existing == null) {
            int nullPosition = -1;
            if (this.hasNullValues) {
               // indexOf looks for the slot number as an element (autoboxed to Integer), while
               // remove(nullPosition) with an int removes by position within the list.
               nullPosition = this.nullValueIndexes.indexOf(index);
            }

            if (nullPosition >= 0) {
               Vector list = new Vector();
               list.add((Object)null);
               list.add(value);
               this.setValueAt(list, index);
               this.nullValueIndexes.remove(nullPosition);
               if (this.nullValueIndexes.size() == 0) {
                  this.hasNullValues = false;
               }
            } else {
               this.setValueAt((Object)value, index);
               if (value == null) {
                  this.nullValueIndexes.add(index);
                  this.hasNullValues = true;
               }
            }
         } else if (existing instanceof String) {
            Vector list = new Vector();
            list.add(existing);
            list.add(value);
            this.setValueAt(list, index);
         } else if (existing instanceof Vector) {
            Vector list = (Vector)existing;
            list.add(value);
         }

      }
   }

   /**
    * Position -1, or position 0 on a slot that holds no list, simply overwrites the value through
    * putValue. A positive position turns the current value into a list padded with nulls; for a
    * list already stored, the list is padded until position exists and that element is replaced.
    * For example, stored 'a' with position 2 and value 'c' gives [a, null, c].
    */
   public void addValueAt(String name, String value, int position) {
      if (position == -1) {
         this.putValue(name, value);
      } else {
         Object existing = null;
         int index = this.indexOf(name);
         if (index == -1 && position == 0) {
            this.putValue(name, value);
         } else if (index != -1 && this.values.size() > index) {
            existing = this.values.get(index);
         }

         if (!(existing instanceof Vector) && position <= 0) {
            this.putValue(name, value);
         } else {
            if (!(existing instanceof Vector)) {
               Vector list = new Vector();
               list.add(existing);

               while(list.size() < position) {
                  list.add((Object)null);
               }

               list.add(value);
               this.putValue(name, list);
            } else {
               Vector list = (Vector)existing;

               while(list.size() <= position) {
                  list.add((Object)null);
               }

               list.set(position, value);
            }
         }

      }
   }

   /**
    * Overwrites rather than appends: an existing name keeps its slot and loses its old value, and
    * a new name gets slot attributes.size(). nullValueIndexes is not updated here.
    */
   public void putValue(String name, Object value) {
      if (!this.caseSensitive) {
         name = PathUtils.normalizeCase(name);
      }

      int index = this.indexOf(name);
      if (index == -1) {
         index = this.attributes.size();
         this.attributes.put(name, index);
      }

      this.setValueAt(value, index);
   }

   /**
    * With null, every value is dropped but the names stay mapped, so reads return null until
    * values are written again. Otherwise each named slot is set to null, and names not found are
    * ignored.
    */
   public void clearValues(Vector names) throws ProcessingException {
      if (names == null) {
         this.values = new Vector();
      } else {
         for(int i = 0; i < names.size(); ++i) {
            String name = !this.caseSensitive ? PathUtils.normalizeCase((String)names.elementAt(i)) : (String)names.elementAt(i);
            int index = this.findIndex(name, !this.caseSensitive);
            if (index != -1 && this.values.size() > index) {
               this.values.setElementAt((Object)null, index);
            }
         }
      }

   }

   @Override
   public String toString() {
      // Slots are listed by number, not by name, one per CRLF-terminated line, for example
      // '[0]=abc'.
      StringBuffer buffer = new StringBuffer();

      for(int i = 0; i < this.values.size(); ++i) {
         Object value = this.values.elementAt(i);
         buffer.append("[").append(i).append("]").append("=");
         buffer.append(value);
         buffer.append("\r\n");
      }

      return buffer.toString();
   }

   /**
    * The attribute's value as text, as a template reads it: null when not set; several values
    * give getIndexedValue's error.
    */
   public String getAttribute(String name) throws ProcessingException {
      Object value = this.getIndexedValue(name, -1);
      return value == null ? null : value.toString();
   }
}
