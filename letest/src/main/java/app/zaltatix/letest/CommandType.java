/*
 * Lists the command kinds a RequestProtocol can carry. getStatus returns the constant's declared
 * identifier, so CLICK_TEXT reports "CLICK_TEXT".
 */
package app.zaltatix.letest;

public enum CommandType{                                             
                      SET_TXT,
                      GET_TXT,
                      FIND_VIEW,
                      CLICK_VIEW,
                      LONG_CLICK,
                      CLICK_SCROLL,
                      SCROLL_VIEW,
                      FIND_COLLECTION,
                      CLICK_TEXT,
                      CLICK_CONTAINS_TEXT,
                      CHECK_TEXT,
                      CLICK_DESC,
                      FIND_DESC;
                      public String getStatus(){
                          return this.name();
                      }
};
