package com.pelvilio.tripview;

public class SearchableItem {

  public SearchableItem(String id, String name)
  {
    this.id = id;
    this.name = name;
  }

  // Tests a query against the start of the lower-cased name or of any word in it
  public boolean matchesQuery(String standardizedQuery)
  {
    if (lowerName == null)
    {
      // Lower-cased once, on the first query. name must not be null.
      lowerName = name.toLowerCase();
    }
    // The query must already be lower case, since only the name is lowered. "central station"
    // matches "sta" but not "tion".
    return lowerName.startsWith(standardizedQuery)
        || lowerName.contains(" " + standardizedQuery);
  }

  public String getName() {
    return name;
  }

  public String getId() {
    return id;
  }

  public String toString()  {
    return name;
  }

  private String name, lowerName, id;
}
