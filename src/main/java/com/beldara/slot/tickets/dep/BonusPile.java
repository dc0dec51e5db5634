/*
 * Loads one pile of bonus tickets from an encrypted file named by its BonusPiles row and issues
 * them in file order, persisting progress as it goes. Construction reads the row, derives the AES
 * key from the shared vault password and the row's salt, decodes the ticket records, checks the
 * file digest and positions the cursor just past LastTicketID. consumeTicket and used share that
 * cursor under the object's monitor, and each issued ticket's ID is written back to the row.
 */
package com.beldara.slot.tickets.dep;

import com.beldara.common.tp.net.EntityStatus;
import com.beldara.messaging.tickman.BonusTicket;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.ralledor.io.MessageDigestInputStream;
import org.ralledor.security.Vault;
import org.ralledor.sqldb.Accessor;
import org.ralledor.sqldb.Connector;
import org.ralledor.sqldb.Row;
import org.ralledor.sqldb.RowSet;
import org.ralledor.tracing.Trace;
import org.ralledor.utils.TypeUtils;

public class BonusPile
{
	private final long ID;
	
	/**
	 * Key derivation matches the base piles: PBKDF2-HMAC-SHA1, 1000 iterations, a 256-bit result
	 * reused as an AES key.
	 */
	private static SecretKey buildKey(String password, String salt) throws NoSuchAlgorithmException, InvalidKeySpecException
	{
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		KeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(), 1000, 256);
		SecretKey secretKey = factory.generateSecret(spec);
		return new SecretKeySpec(secretKey.getEncoded(), "AES");
	}
	
	private final BonusTicket[] tickets;
	
	/**
	 * Index of the next ticket to issue; it ends at tickets.length when the pile is exhausted.
	 */
	private int index;
	
	public BonusPile(Trace parent,Connector connector,long ID,String ticketDirectory,Vault vault) throws Throwable 
	{
		this.ID=ID;
		
		RowSet rowSet=connector.executeQuery(parent, null, "SELECT * FROM BonusPiles WHERE ID=?",ID);
		
		if(rowSet.size()!=1)
			throw new Exception("Invalid ID: ID="+ID);
		
		Row row=rowSet.rows()[0];
		
		String salt=row.getVARCHAR("Salt");
		
		String digest=row.getVARCHAR("Digest");
		
		String fileName=row.getVARCHAR("FileName");
		
		// Both pile types read the same vault entry, so only the per-row salt makes their keys
		// differ.
		String password=vault.get("TicketPiles.password");
		
		SecretKey secretKey=buildKey(password,salt);
		
		Cipher AesCipher=Cipher.getInstance("AES");
		
		AesCipher.init(Cipher.DECRYPT_MODE,secretKey);
		
		try(FileInputStream fileStream=new FileInputStream(ticketDirectory+File.separatorChar+fileName))
		{
			MessageDigest messageDigest=MessageDigest.getInstance("SHA-256");
			
			try(MessageDigestInputStream messageDigestInputStream=new MessageDigestInputStream(messageDigest,fileStream))
			{
				try(CipherInputStream cipherStream=new CipherInputStream(messageDigestInputStream,AesCipher))
				{
					try(DataInputStream dataStream=new DataInputStream(cipherStream))
					{
						// Bonus records carry no bonus count: a 4-byte count, then an 8-byte ID
						// and an 8-byte amount each, so 2 tickets take 4 + 2*16 = 36 bytes.
						int count=dataStream.readInt();
						
						this.tickets=new BonusTicket[count];
						
						for(int i=0;i<count;i++)
						{
							long ticketId=dataStream.readLong();
							
							long amount=dataStream.readLong();
							
							tickets[i]=new BonusTicket(ticketId,amount);
						}
						
						// The digest is taken only after all records are read, so it covers the
						// bytes the cipher pulled from the file, and it is compared as a hex
						// string with the Digest column.
						String actualDigest=TypeUtils.bigEndianByteArrayToHexString(messageDigest.digest());
						
						if(!actualDigest.equals(digest))
							throw new Exception("Digest mismatch: expected="+digest+", actual="+actualDigest);
					}
				}
			}
		}
		catch(Throwable t)
		{
			throw new Exception("Invalid file:"+fileName,t);
		}
		
		Long lastTicketID=row.getNullableBIGINT("LastTicketID");
		
		if(lastTicketID!=null)
		{
			// need to fast forward
			
			boolean found=false;
			
			// The whole array is scanned and index is set from the matching entry; an ID not found
			// means the row and the file disagree, and construction fails.
			for(int i=0;i<tickets.length;i++)
			{
				if(lastTicketID.longValue()==tickets[i].ticketId)
				{
					found=true;
					
					index=i+1; // continue after the last consumed ticket
				}
				
			}
			
			if(!found)
				throw new Exception("Inconsistency. ID="+ID);
		}
		else
		{
			index=0;
		}
	}
	
	public BonusTicket consumeTicket(Trace parent,Accessor accessor) throws Throwable
	{
		synchronized(this)
		{
			// When no tickets remain, the row is retired if still ACTIVE and null is returned.
			if(index>=tickets.length)
			{
				// we ran out of tickets 
				
				accessor.executeUpdate(parent, null, "UPDATE BonusPiles SET StatusValue=? WHERE ID=? AND StatusValue=?", (short)EntityStatus.RETIRED.getValue(),ID,(short)EntityStatus.ACTIVE.getValue());
				
				return null;
			}
			
			BonusTicket ticket=tickets[index++];
			
			// The WHERE clause requires an ACTIVE pile, so a retired or missing row changes no
			// rows and raises an exception.
			if(accessor.executeUpdate(parent, null, "UPDATE BonusPiles SET LastTicketID=? WHERE ID=? AND StatusValue=?", ticket.ticketId,ID,(short)EntityStatus.ACTIVE.getValue())!=1)
				throw new Exception("Inconsistency. ID="+ID);
			
			return ticket;
		}
	}
	
	public int size()
	{
		return tickets.length;
	}
	
	public int used()
	{
		// Counts tickets issued or skipped on load, read under the same lock consumeTicket uses.
		synchronized(this)
		{
			return index;
		}
	}
}
