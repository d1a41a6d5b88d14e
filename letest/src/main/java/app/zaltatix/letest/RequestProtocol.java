/*
 * Holds one request: a command, a target node, the head of an optional child chain, an optional
 * sibling node, optional text content and scroll-view value, and an instance id. It only stores
 * values, and CreateProtocol fills them in.
 */
package app.zaltatix.letest;

public class RequestProtocol {
  private CommandType commandType;
  private Node node;
  /**
   * Head of the index path; deeper levels are reached through each Node's childNode.
   */
  private Node child;
  private Node brother;
  private String textContent;
  private String scrollView;
  /**
   * Stays 0 if never set. build sets -1 for no instance, while buildCollection leaves it at 0.
   */
  private int instanceId;
  public int getInstanceId(){
    return this.instanceId;
  }
  public void setInstanceId(int id){
    this.instanceId = id;
  }
  public String getTextContent(){
     return this.textContent;
  }
  public void setTextContent(String text){
     this.textContent = text;
  }
  public Node getBrother(){
     return this.brother;
  }
  public void setBrother(Node node){
     this.brother = node;
  }
  public Node getNode() {
     return node;
  }
  public void setNode(Node node) {
     this.node = node;
  }
  public Node getChild() {
     return child;
  }
  public void setChild(Node child) {
     this.child = child;
  }
  public CommandType getCommandType() {
     return commandType;
  }
  public void setCommandType(CommandType commandType) {
     this.commandType = commandType;
  }
  public String getScrollView() {
     return this.scrollView;
  }
  public void setScrollView(String str) {
     this.scrollView = str;
  }
}
