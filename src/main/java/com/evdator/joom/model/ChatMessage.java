package com.evdator.joom.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chat message. Includes body and from addresses.
 */
public class ChatMessage {
  private String from;
  private String body;
  private String bodyWithoutTags;
  public List<String> tags;

  public ChatMessage(String from, String body) {
    this.from = from;
    this.body = body;
    this.bodyWithoutTags = body;
    if(body!=null) {
      Pattern pat = Pattern.compile("#[a-zA-Z0-9]+");
      Matcher mat = pat.matcher(this.body);
      // The tag list is only created when body is non-null, so with a null body both tags and
      // bodyWithoutTags are null.
      tags = new ArrayList<String>();
      while(mat.find()) {
        String topicTag = mat.group();
        tags.add(topicTag);
        // Only a whole tag preceded by a space is removed, so a tag at the very start stays: "#a hi #b"
        // gives "hi" tags [#a, #b] and body "#a hi". A repeated tag is added to tags twice.
        this.bodyWithoutTags = this.bodyWithoutTags.replaceAll(" " + topicTag + "(?![a-zA-Z0-9])", "");
      }
    }
  }

  public String getFrom() {
    return from;
  }

  public String getBody() {
    return body;
  }

  public String getBodyWithoutTags() {
    return bodyWithoutTags;
  }

  public List<String> getTags() {
    return tags;
  }

  public String getTagsAsStr() {
    String result = "";
    for(Iterator<String> iterator = tags.iterator(); iterator.hasNext(); ) {
      String tag = iterator.next();
      // Example: [#a, #b] gives "#a,#b"; an empty list gives "".
      result+=tag + (iterator.hasNext() ? "," : "");
    }
    return result;
  }  

  public String toString() {
    return from + ": " + body;
  }
}
