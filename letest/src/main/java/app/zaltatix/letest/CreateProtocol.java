/*
 * Builds RequestProtocol objects that describe a view to find or act on. Each request holds a
 * target Node, an optional sibling Node carrying only an index, and an optional chain of child
 * Nodes following an index path. The eight-argument build does all the work; every other build
 * overload reaches it directly or through the six-argument form, filling omitted arguments with
 * null or -1. buildCollection instead leaves the main node empty and puts the match criteria on a
 * single child node.
 */
package app.zaltatix.letest;

import java.util.ArrayList;

public class CreateProtocol{
	/**
	 * Except for the two description commands, text must not be null, because text.contains is
	 * called on it. For description commands the cls argument is ignored.
	 */
	public static RequestProtocol build(CommandType type, String cls, String text,int brothernum,int []pathindex,String textcontent, String scView, int id){
	  Node node = new Node();
	   if(type == CommandType.CLICK_DESC || type == CommandType.FIND_DESC){
	      node.setContentDesc(text);
	      node.setText("");
	    }else{
	      // Text containing ":id" is treated as a resource id; any other text is matched as
	      // visible text.
	      if(text.contains(":id")){
	        node.setResourceId(text);
	      }else{
	        node.setText(text);
	      }
	     if(cls!=null){
	        node.setViewClass(cls);
	     }
	   }
		RequestProtocol Protocol = new RequestProtocol();
		Protocol.setCommandType(type);
		if(textcontent!=null){
		  Protocol.setTextContent(textcontent);
		}
		if(scView!=null){
		   Protocol.setScrollView(scView);
		}
		// The id is stored whatever its value, so -1 in the request means no instance was given.
		if(id!=-1){
		  Protocol.setInstanceId(id);
		}else{
		  Protocol.setInstanceId(-1);
		}
		Protocol.setNode(node);
		// A brothernum of -1 means no sibling; any other value becomes a sibling Node holding only
		// that index.
		if(brothernum!=-1){
		  Node brother=new Node();
		  brother.setIndex(brothernum);
		  Protocol.setBrother(brother);
		}
		// Turns the index path into a linked chain in which each new node becomes the childNode of
		// the one before. For example, {2,0} gives a child with index 2 whose childNode has index
		// 0. Only the head is stored on the request, and a null or empty array adds no child.
		if(pathindex !=null&&pathindex.length!=0){
    	  ArrayList<Node> son=new ArrayList<Node>();
    	  for(int i=0;i<pathindex.length;i++){
    		if(i==0){
    		 	Node mySon=new Node();
    			mySon.setIndex(pathindex[i]);
    			son.add(mySon);
    		 }else{
    			Node Son=new Node();
    			Son.setIndex(pathindex[i]);
    			son.add(Son);
    			Node father=son.get(i-1);
    			father.setChildNode(Son);
    			son.set(i-1,father);  
    		 }
    	  }
    	  Protocol.setChild(son.get(0));
    	}
		return Protocol;
	}
	public static RequestProtocol build(CommandType type, String cls, String text,int brothernum,int []pathindex,String textcontent){
	  return build(type,cls,text,brothernum,pathindex,textcontent,null,-1);
	}
	public static RequestProtocol build(CommandType type, String cls, String text,int brothernum,int []pathindex,String textcontent,int id){
	  return build(type,cls,text,brothernum,pathindex,textcontent,null,id);
	}
	public static RequestProtocol build(CommandType type, String cls, String text,int brothernum,int []pathindex,int id){
	  return build(type,cls,text,brothernum,pathindex,null,null,id);
	}
	public static RequestProtocol build(CommandType type, String text,int brothernum,int []pathindex, int id){
	  return build(type,null,text,brothernum,pathindex,null,null,id);
	}
	public static RequestProtocol build(CommandType type, String cls, String text,int brothernum,int []pathindex){
	  return build(type,cls,text,brothernum,pathindex,null);
	}
	public static RequestProtocol build(CommandType type, String cls, String text,int brothernum){
	 return build(type,cls,text,brothernum,null,null);
	}
	public static RequestProtocol build(CommandType type, String text,int brothernum,int []pathindex){
      return build(type,null,text,brothernum,pathindex,null);
    }
    /**
     * Uses -1 for brothernum so that no sibling is added.
     */
    public static RequestProtocol build(CommandType type, String text,int []pathindex){
      return build(type,null,text,-1,pathindex,null);
    }
	public static RequestProtocol build(CommandType type, String cls, String text,int brothernum,String textcontent){
	 return build(type,cls,text,brothernum,null,textcontent);
	}
	public static RequestProtocol build(CommandType type, String text,int brothernum,int []pathindex,String textcontent){
	  return build(type,null,text,brothernum,pathindex,textcontent);
	}
	public static RequestProtocol build(CommandType type, String text,int brothernum,int []pathindex, String textcontent, int id){
	  return build(type,null,text,brothernum,pathindex,textcontent,null,id);
	}
	public static RequestProtocol build(CommandType type, String text,int brothernum){
      return build(type,null,text,brothernum,null,null);
    }
    public static RequestProtocol build(CommandType type, String cls, String text){
      return build(type,cls,text,-1,null,null);
    }
    public static RequestProtocol build(CommandType type, String text){
      return build(type,null,text,-1,null,null);
    }
	/**
	 * The main node stays empty and the criteria go on the child. An id of -1 is never stored, so
	 * instanceId keeps its default of 0 here, unlike build, which stores -1.
	 */
	public static RequestProtocol buildCollection(CommandType type, String cls, String text, int id){
	  Node node = new Node();
	  RequestProtocol Protocol = new RequestProtocol();
	  Protocol.setCommandType(type);
	  if(id != -1 ){
		Protocol.setInstanceId(id);
	  }
	  Protocol.setNode(node);
	  Node child = new Node();
	  if(text.contains(":id")){
	    child.setResourceId(text);
	  }else{
	    child.setText(text);
	  }
	  if(cls!=null){
	    child.setViewClass(cls);
	  }
	  Protocol.setChild(child);
	  return Protocol;
    }
}
