package com.evdelia.test.common;

/**
 * test class that is used to store data about fired commands 
 *
 */
public class IdentificationTestClass implements Comparable<IdentificationTestClass>
{
	private String personId;
	private String personPhoto;
	private int count; // rank of person
	
	public IdentificationTestClass(String personId, String personPhoto, int count)
	{
	  this.personId = personId;
	  this.personPhoto = personPhoto;
	  this.count = count;
	}

	/**
	 * A higher count sorts first, so counts 5, 9, 2 sort to 9, 5, 2. Entries with equal counts
	 * compare as 0 even for different persons, so a sorted set keeps only one of them.
	 */
	@Override
	//native descending sorting
	public int compareTo(IdentificationTestClass o)
	{
		if(count<o.getCount())
    {
      return 1;
    }
		else if(count > o.getCount())
		{
		  return -1;
		}
		else return 0;
	}
	
  /**
   * @return Returns the personId.
   */
  public String getPersonId()
  {
    return personId;
  }
  
  /**
   * @return Returns the personPhoto.
   */
  public String getPersonPhoto()
  {
    return personPhoto;
  }
  
  /**
   * @return Returns the count.
   */
  public int getCount()
  {
    return count;
  }	
}
