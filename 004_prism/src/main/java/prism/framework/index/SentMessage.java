/*
 * Records one message send or field reference found in source code: the receiver's type and its
 * lexical name, the message name, the argument types and the return type. Each stored type or
 * name, except the receiver's lexical name, is first passed through PrismWorld.getRef. fullName
 * builds the signature. toString adds the return type and receiver to it, and equals and hashCode
 * are both based on toString. getPossibleDefinitions looks up the receiver type in the current
 * world and collects matching methods from its type hierarchy.
 */
package prism.framework.index;

import java.util.Vector;

import prism.Prism;
import prism.error.PrismException;
import prism.framework.Util;
import prism.pattern.InvocationPattern;

public class SentMessage extends SourceElement {
  /**
   * Argument types in call order. setArgType adds strings here. fullName also accepts Variable
   * elements, printing their var type, and it skips null entries.
   */
  private Vector vars_ = new Vector();

  //This is the type of the receiver
  private String receiver_;
  
  //This is the lexical name of the receiver in the source code;
  private String receivername_;
  
  //The message signature
  private String msg_;
  
  private String returntype_;

  /**
   * When true, fullName and toString both use the form "returntype receiver.name" instead of a
   * parenthesised signature.
   */
  public boolean isFieldRef_ = false;

  public SentMessage() {}

  /**
   * Example: msg_ "foo" with argument types "int" and "String" gives "foo(int,String)". With no
   * arguments it gives "foo()", because the trailing comma is removed only when vars_ is
   * non-empty.
   */
  public String fullName() {
    if (isFieldRef_) {
      return returntype_ + " " + receiver_ + "." + msg_;
    } else {
      String info = msg_ + "(";
      for (int i = 0; i < vars_.size(); i++) {
        Object o = vars_.get(i);
        if (o != null) {
          if (o instanceof Variable) {
            info += ( (Variable) o).getVarType();
          } else {
            info += o.toString();
          }
          info += ",";
        }
      }
      if (vars_.size() > 0) {
        info = info.substring(0, info.length() - 1);
      }
      info += ")";
      return info;
    }
  }

  /**
   * Compares only fullName, so for non-field sends the receiver and return type are ignored. Two
   * calls to foo(int) on different types count as the same.
   */
  public boolean isSameAs(SourceElement element) {
    if (element instanceof SentMessage) {
      return element.fullName().equals(fullName());
    } else {
      return false;
    }
  }

  /**
   * toString includes the return type and the receiver type, so equality is stricter than
   * isSameAs. hashCode uses the same string, which keeps the two consistent.
   */
  public boolean equals(Object o) {
    if (o instanceof SentMessage) {
      SentMessage m = (SentMessage) o;
      return toString().equals(m.toString());
    } else {
      return false;
    }
  }

  public int hashCode() {
    return toString().hashCode();
  }

  public void setReceiverName(String name) {
    // Stores the receiver's type, not its source name. The lexical name is kept separately in
    // receivername_.
    this.receiver_ = PrismWorld.getRef(name);
  }

  public String getReceiverName() {
    return this.receiver_;
  }

  public void setMsgName(String name) {
    this.msg_ = PrismWorld.getRef(name);
  }

  public String getMsgName() {
    return this.msg_;
  }

  public void setArgType(String type) {
    type = PrismWorld.getRef(type);
    this.vars_.add(type);
  }

  public void setReceiverLexName(String name) {
    this.receivername_ = name;
  }

  public String getReceiverLexName() {
    return this.receivername_;
  }

  public void setReturnType(String type) {
    this.returntype_ = PrismWorld.getRef(type);
  }

  /**
   * For the message names einit and iinit, the receiver type is reported as the return type, and
   * returntype_ is ignored.
   */
  public String getReturnType() {
    if (getMsgName().equals("einit") || getMsgName().equals("iinit")) {
      return getReceiverName();
    }
    else {
      return this.returntype_;
    }
  }

  /**
   * A direction of -1 searches subtypes, 1 searches supertypes, and any other value searches the
   * whole hierarchy. Returns null rather than an empty Vector when the receiver is unknown or
   * nothing matches. The receiver must resolve to an OODU.
   */
  public Vector getPossibleDefinitions(int direction) {
    Object o = Prism.getInstance().getCurrentWorld().lookUp(this.receiver_);
    if (o == null) return null;
    DU du = (DU) o;
    Vector candidate = new Vector();
    Vector children = null;
    switch (direction) {
    case -1:
      children = Util.getAllSubTypes( (OODU) du);
      break;

    case 1:
      children = Util.getAllSuperTypes( (OODU) du);
      break;

    default:
      children = Util.getAllTypesInSameHierarchy( (OODU) du);
      break;
    }
    for (int i = 0; children != null && i < children.size(); i++) {
      DU temp = (DU) children.get(i);
      // A foreign entry is resolved again in the current world by its full name. It is skipped if
      // the lookup is still foreign or finds nothing.
      if (temp instanceof ForeignDU) {
        temp = Prism.getInstance().getCurrentWorld().lookUp(temp.fullName());
        if (temp == null || temp instanceof ForeignDU) {
          continue;
        }
      }
      OODU odu = (OODU) temp;
      Method[] m = odu.getMethods();
      for (int j = 0; j < m.length; j++) {
        // Name and parameter count are checked before the more costly parameter-type match.
        if (m[j].mName.equals(msg_) &&
            vars_.size() == m[j].getParameters().size()) {
          if (InvocationPattern.matchParaType(vars_, m[j].getParameters())) {
            candidate.add(m[j]);
          }
        }
      }

    }
    if(candidate.size() > 0)
      return candidate;
    else return null;
  }

  public Method getDeclaration() {
    return Util.getDeclaration(this);
  }

  public String[] getVarTypes() {
    // copyInto needs every element to be a String; setArgType, the adder shown, only adds strings.
    String[] types = new String[vars_.size()];
    vars_.copyInto(types);
    return types;
  }

  public String toString() {
    if (isFieldRef_)
      return fullName();
    // Falls back to the literal text "null" when no return type is known. Example result: "int
    // Foo.bar(int)".
    String returntype = "null";
    if (getMsgName().equals("einit") || getMsgName().equals("iinit"))
      returntype = getReceiverName();
    if (getReturnType() != null)
      returntype = getReturnType();
    return returntype + " " + this.receiver_ + "." + fullName();
  }

  /**
   * A null scope is rejected here. nullifyScope is the only way to clear the scope.
   */
  public void setScope(SourceElement el) {
    if (el == null)
      throw new PrismException("Can't set null scope ");
    super.setScope(el);
  }

  public void nullifyScope() {
    super.setScope(null);
  }

  /**
   * A fresh Vector is used so that adding arguments to the copy leaves this message unchanged. The
   * elements themselves are shared, and the scope is not copied.
   */
  public SentMessage getCopy() {
    SentMessage m = new SentMessage();
    m.vars_ = new Vector();
    m.vars_.addAll(vars_);
    m.receiver_ = receiver_;
    m.receivername_ = receivername_;
    m.msg_ = msg_;
    m.returntype_ = returntype_;
    m.isFieldRef_ = isFieldRef_;
    return m;
  }
}
