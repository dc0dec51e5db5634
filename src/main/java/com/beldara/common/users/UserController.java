/*
 * Serves the operator pages that create, list and edit user accounts, and gives the rest of the
 * program methods to create accounts, log users in, change passwords, delete users and check
 * roles. Account data lives in two tables: one Users row per account, holding a salted PBKDF2 hash
 * and the salt, and one Roles row per (UserID, RoleValue) pair. Every path that sets or checks a
 * password goes through hash, using a fresh salt from tokenGenerator whenever a password is set.
 * The edit page renders three forms, each posting to its own handler, and every handler finishes
 * by calling edit again.
 */
package com.beldara.common.users;

import com.beldara.common.db.SqlUtils;
import com.beldara.common.tp.net.EntityStatus;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.servlet.http.HttpServletRequest;

import org.ralledor.annotations.Description;
import org.ralledor.core.NameObject;
import org.ralledor.frameworks.OperatorPage;
import org.ralledor.frameworks.ServerApplication;
import org.ralledor.html.DataTables.OperatorDataTable;
import org.ralledor.html.attributes.Size;
import org.ralledor.html.attributes.unit;
import org.ralledor.html.deprecated.NameValueList;
import org.ralledor.html.deprecated.TableRow;
import org.ralledor.html.elements.Element;
import org.ralledor.html.elements.HtmlElementWriter;
import org.ralledor.html.operator.LegendFieldSetForm;
import org.ralledor.html.operator.MoreButton;
import org.ralledor.html.tags.div;
import org.ralledor.html.tags.ext.div_center;
import org.ralledor.html.tags.hr;
import org.ralledor.html.tags.input_checkbox;
import org.ralledor.html.tags.input_hidden;
import org.ralledor.html.tags.input_password;
import org.ralledor.html.tags.input_submit;
import org.ralledor.html.tags.input_text;
import org.ralledor.http.client.PathAndQuery;
import org.ralledor.http.server.Context;
import org.ralledor.http.server.GzipContentDecoder;
import org.ralledor.http.server.GzipContentEncoder;
import org.ralledor.http.server.HtmlContentWriter;
import org.ralledor.http.server.JSONContentReader;
import org.ralledor.http.server.JSONPatchContentReader;
import org.ralledor.http.server.annotations.ContentDecoders;
import org.ralledor.http.server.annotations.ContentEncoders;
import org.ralledor.http.server.annotations.ContentReaders;
import org.ralledor.http.server.annotations.ContentWriters;
import org.ralledor.http.server.annotations.GET;
import org.ralledor.http.server.annotations.POST;
import org.ralledor.http.server.annotations.ParamName;
import org.ralledor.http.server.annotations.Path;
import org.ralledor.http.server.annotations.QueryParam;
import org.ralledor.services.TokenGenerator;
import org.ralledor.sqldb.Accessor;
import org.ralledor.sqldb.Connector;
import org.ralledor.sqldb.Row;
import org.ralledor.sqldb.RowSet;
import org.ralledor.sqldb.Transaction;
import org.ralledor.tracing.Trace;
import org.ralledor.utils.Utils;

/**
 * These annotations apply to every handler in the class: gzip request decoding and response
 * encoding, JSON or JSON-patch request readers, and HTML writers for the returned page elements.
 */
@Description("Handlers for server operator pages")
@ContentDecoders(GzipContentDecoder.class)
@ContentEncoders(GzipContentEncoder.class)
@ContentReaders({ JSONContentReader.class, JSONPatchContentReader.class })
@ContentWriters({ HtmlContentWriter.class, HtmlElementWriter.class })
public class UserController
{
	private final ServerApplication application;
	// Its only use is producing salts, through next(), for new hashes and for the throwaway hashes
	// computed on failed lookups.
	private final TokenGenerator tokenGenerator;
	private final Connector connector;
	// This value is read once, in the constructor. Only the two web handlers that take a password
	// enforce it; createSimpleAccount and changePassword accept any length.
	private final int minimumPasswordLength;

	public UserController(ServerApplication application, Connector connector) throws Throwable
	{
		// If the configuration key is absent, the minimum defaults to 4 characters.
		minimumPasswordLength = application.getConfiguration().getIntegerValue("Application.UserController.minimumPasswordLength", 4);
		this.application = application;
		this.connector = connector;
		tokenGenerator = new TokenGenerator();
		// Each menu path equals the @Path of a GET handler below, so renaming a route means
		// changing both places.
		application.getMenuBar().add("/operator/users/create", new String[] { "Users", "Create User" });
		application.getMenuBar().add("/operator/users/view", new String[] { "Users", "View All Users" });
	}

	// This is the PBKDF2 iteration count. Changing it or KEY_LENGTH alters every computed hash,
	// and all existing Users rows would then fail the byte-for-byte comparisons in login, hasRole
	// and changePassword.
	private static final int ITERATIONS = 10000;
	// The derived key length is in bits, so each stored hash is 256 / 8 = 32 bytes.
	private static final int KEY_LENGTH = 256;

	// Derives a key from the password and salt with PBKDF2-HMAC-SHA1. The same inputs always give
	// the same bytes, which is what every verification here relies on. A null password throws at
	// toCharArray before any work is done.
	public static byte[] hash(String password, String salt)
	{
		char[] passwordChars = password.toCharArray();
		PBEKeySpec spec = new PBEKeySpec(passwordChars, salt.getBytes(), ITERATIONS, KEY_LENGTH);
		// The spec keeps its own copy of the characters, so the local array can be wiped right
		// away.
		Arrays.fill(passwordChars, Character.MIN_VALUE);
		try
		{
			SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			return skf.generateSecret(spec).getEncoded();
		}
		catch (NoSuchAlgorithmException | InvalidKeySpecException e)
		{
			// Failures are rethrown as an unchecked error, so callers need no checked-exception
			// handling for hashing.
			throw new AssertionError("Error while hashing a password: " + e.getMessage(), e);
		}
		finally
		{
			// This runs whether or not derivation succeeded, wiping the spec's copy of the
			// password either way.
			spec.clearPassword();
		}
	}

	public static boolean verify(String password, String salt, byte[] hash)
	{
		// Returns true only when the recomputed bytes match in both length and content; a null
		// stored hash gives false.
		return Arrays.equals(hash(password, salt), hash);
	}

	// Each role checkbox is named by role.toString(). doCreateAccount looks up the same names as
	// request parameters, so the two methods must stay in step.
	@GET
	@Path("/operator/users/create")
	public Element createUser(Trace parent) throws Throwable
	{
		OperatorPage page = application.buildOperatorPage("Create User");
		div_center center = page.content().returnAddInner(new div_center(new Size(80, unit.em)));
		LegendFieldSetForm form = center.returnAddInner(new LegendFieldSetForm("User Information", "/operator/users/create"));
		Size size = new Size(12, unit.em);

		NameValueList list = form.returnAddInner(new NameValueList(size, false));
		list.add("User", new input_text().name("user"));
		list.add("First Name", new input_text().name("firstName"));
		list.add("Last Name", new input_text().name("lastName"));
		// The required attribute is only a browser hint; doCreateAccount checks the length again
		// on the server.
		list.add("Enter password", new input_password().name("passwordA").required().placeholder("length must be at least " + minimumPasswordLength));
		list.add("Re-enter Password", new input_password().name("passwordB").required());
		for (Role role : Role.values())
			list.add(role.toString(), new input_checkbox().name(role.toString()));
		form.addInner(new hr());

		NameValueList listButton = form.returnAddInner(new NameValueList(size, false));
		// A null label leaves the submit button without a caption cell.
		listButton.add(null, new input_submit().value("Create User"));

		return page;
	}

	public int getMinimumPasswordLength()
	{
		return minimumPasswordLength;
	}

	// Checks are done in this order: length, then match, then whether the user name is already
	// taken. With the minimum at 4, "abc" gets the length message even if passwordB is empty,
	// while "abcd" paired with "abce" gets the mismatch message. Each failure returns a page
	// holding only the message.
	@POST
	@Path("/operator/users/create")
	public Element doCreateAccount(Trace parent, Context context, @QueryParam("user") String user, @QueryParam("firstName") String firstName,
			@QueryParam("lastName") String lastName, @QueryParam("passwordA") String passwordA, @QueryParam("passwordB") String passwordB) throws Throwable
	{
		OperatorPage page = application.buildOperatorPage("Create User Account");
		if (passwordA == null || passwordA.length() < minimumPasswordLength)
		{
			page.content().addInner("Password must have at least " + minimumPasswordLength + " characters.");
			return page;
		}
		if (!Utils.equals(passwordA, passwordB))
		{
			page.content().addInner("Passwords entered do not match.");
			return page;
		}
		// Each account gets a new salt, stored next to its hash so login can recompute the hash
		// later.
		String salt = tokenGenerator.next();
		byte[] bytes = hash(passwordA, salt);
		try (Accessor accessor = connector.openAccessor(parent))
		{
			Timestamp nowTs = new Timestamp(System.currentTimeMillis());
			// The name check, the Users insert and the Roles inserts share one transaction. The
			// early return for an existing name leaves the transaction without committing.
			try (Transaction transaction = accessor.beginTransaction("CreateAccount"))
			{
				RowSet check = accessor.executeQuery(parent, null, "SELECT ID from Users WHERE [User]=?", user);
				if (check.size() > 0)
				{
					page.content().addInner("UserName exists.");
					return page;
				}
				// The generated key becomes the UserID for the Roles rows. Status is set to ACTIVE
				// because login, hasRole and changePassword only match ACTIVE rows.
				long userID = SqlUtils.insertAndGetLongKey(parent, null, accessor, "Users", new NameObject("[User]", user), new NameObject("Hash", bytes),
						new NameObject("Salt", salt), new NameObject("FirstName", firstName), new NameObject("LastName", lastName),
						new NameObject("StatusValue", EntityStatus.ACTIVE.getValue()), new NameObject("Created", nowTs));
				HttpServletRequest request = context.getHttpServletRequest();
				for (Role role : Role.values())
				{
					// A checkbox parameter is present only when the box was ticked, so any
					// non-null value counts as granting the role.
					String value = request.getParameter(role.toString());
					if (value != null)
						SqlUtils.insert(parent, accessor, "Roles", new NameObject("UserID", userID), new NameObject("RoleValue", role.getValue()));
				}
				transaction.commit();
			}
		}
		page.content().addInner("Account created succesfully.");
		return page;
	}

	// Calls the full overload with storePassword false, so only the hash and salt are saved.
	public void createSimpleAccount(Trace parent, String user, String firstName, String lastName, String password, Role[] roles) throws Throwable
	{
		createSimpleAccount(parent, user, firstName, lastName, password, roles, false);
	}

	// Works as an upsert keyed by user name. A new name is inserted as ACTIVE. An existing row
	// gets a new hash, salt and names, but keeps its Status and Created values. Either way, the
	// Roles rows are replaced by exactly the given array.
	public void createSimpleAccount(Trace parent, String user, String firstName, String lastName, String password, Role[] roles, boolean storePassword)
			throws Throwable
	{
		String salt = tokenGenerator.next();
		byte[] bytes = hash(password, salt);
		try (Accessor accessor = connector.openAccessor(parent))
		{
			Timestamp nowTs = new Timestamp(System.currentTimeMillis());
			try (Transaction transaction = accessor.beginTransaction("createSimpleAccount"))
			{
				Row row = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT ID from Users WHERE [User]=?", user);
				long userID;
				if (row == null)
				{
					userID = SqlUtils.insertAndGetLongKey(parent, null, accessor, "Users", new NameObject("[User]", user), new NameObject("Hash", bytes),
							new NameObject("Salt", salt), new NameObject("FirstName", firstName), new NameObject("LastName", lastName),
							new NameObject("StatusValue", EntityStatus.ACTIVE.getValue()), new NameObject("Created", nowTs));
				}
				else
				{
					userID = row.getBIGINT("ID");
					SqlUtils.updateSingleKeyRow(parent, null, accessor, "Users", new NameObject("ID", userID), new NameObject("Hash", bytes),
							new NameObject("Salt", salt), new NameObject("FirstName", firstName), new NameObject("LastName", lastName));
				}
				// When requested, the password string itself is written to the Password column, in
				// the same transaction.
				if (storePassword)
					SqlUtils.updateSingleKeyRow(parent, null, accessor, "Users", new NameObject("ID", userID), new NameObject("Password", password));
				// All existing roles are deleted before inserting. An empty array leaves the user
				// with no roles, and a role listed twice is inserted twice.
				accessor.executeUpdate(parent, null, "DELETE from Roles where UserID=?", userID);
				for (Role role : roles)
					SqlUtils.insert(parent, accessor, "Roles", new NameObject("UserID", userID), new NameObject("RoleValue", role.getValue()));
				transaction.commit();
			}
		}
	}

	// Lists every Users row through the connector, outside any transaction. Each row links to the
	// edit page for its ID.
	@GET
	@Path("/operator/users/view")
	public Element viewAllUsers(Trace parent) throws Throwable
	{
		OperatorPage page = application.buildOperatorPage("View Users");
		div_center center = page.content().returnAddInner(new div_center(new Size(80, unit.em)));
		OperatorDataTable table = center.returnAddInner(new OperatorDataTable(page.head()));
		table.lengthMenu(-1, 25, 50, 75);
		// The seven headers match the seven cells added per row; the blank last header sits above
		// the MoreButton column.
		table.setHeader("ID", "User", "First Name", "Last Name", "Created", "Status", "");
		RowSet rowSet = connector.executeQuery(parent, null, "SELECT * FROM Users");
		for (Row row : rowSet.rows())
		{
			TableRow tableRow = new TableRow();
			long id = row.getBIGINT("ID");
			tableRow.add(id);
			tableRow.add(row.getVARCHAR("User"));
			tableRow.add(row.getVARCHAR("FirstName"));
			tableRow.add(row.getVARCHAR("LastName"));
			// A row with a null Created value throws here and the whole page fails.
			tableRow.add(Utils.millisToLocalDateTime(row.getTIMESTAMP("Created").getTime()));
			tableRow.add(EntityStatus.fromValue(row.getSMALLINT("StatusValue")));
			// This builds the edit route with userID as a query parameter, matching the
			// @QueryParam that edit expects.
			tableRow.add(new MoreButton(page.head(), new PathAndQuery("/operator/users/edit").addQuery("userID", id).toString()));
			table.addRow(tableRow);
		}
		return page;
	}

	// Renders three forms: info, password and roles. Each carries the userID as a hidden field and
	// posts to its own handler. Next to every Change button is a checkbox named "check", and the
	// handlers write only when it is ticked; otherwise they just rerender this page.
	@GET
	@Path("/operator/users/edit")
	public Element edit(Trace parent, @QueryParam("userID") long userID) throws Throwable
	{
		OperatorPage page = application.buildOperatorPage("Edit");
		div_center center = page.content().returnAddInner(new div_center(new Size(80, unit.em)));
		RowSet rowSet = connector.executeQuery(parent, null, "SELECT * FROM Users WHERE ID=?", userID);
		// Zero matching rows, or more than one, gives an "Invalid user" page.
		if (rowSet.size() != 1)
		{
			page.content().addInner("Invalid user");
			return page;
		}
		Row row = rowSet.getRow(0);
		LegendFieldSetForm infoForm = center.returnAddInner(new LegendFieldSetForm("Edit User Info", "/operator/users/edit/info"));
		infoForm.addInner(new input_hidden().name("userID").value(userID));
		Size size = new Size(12, unit.em);

		NameValueList list = infoForm.returnAddInner(new NameValueList(size, true));
		// ID and User are shown as plain values, not inputs, so editInfo can change only the first
		// and last names.
		list.add("ID", userID);
		list.add("User", row.getVARCHAR("User"));
		list.add("First Name", new input_text().name("firstName").value(row.getVARCHAR("FirstName")));
		list.add("Last Name", new input_text().name("lastName").value(row.getVARCHAR("LastName")));

		NameValueList listButton = infoForm.returnAddInner(new NameValueList(size, false));
		listButton.add(null, new div().addInner(new input_checkbox().name("check")).addInner(new input_submit().value("Change")));

		LegendFieldSetForm passwordForm = center.returnAddInner(new LegendFieldSetForm("Change password", "/operator/users/edit/password"));
		passwordForm.addInner(new input_hidden().name("userID").value(userID));

		Size passwordSize = new Size(12, unit.em);

		NameValueList passwordList = passwordForm.returnAddInner(new NameValueList(passwordSize, true));
		passwordList.add("Enter password", new input_password().name("passwordA").required().placeholder("length must be at least " + minimumPasswordLength));
		passwordList.add("Re-enter Password", new input_password().name("passwordB").required());
		NameValueList passwordButtonList = passwordForm.returnAddInner(new NameValueList(passwordSize, false));
		passwordButtonList.add(null, new div().addInner(new input_checkbox().name("check")).addInner(new input_submit().value("Change")));

		LegendFieldSetForm rolesForm = center.returnAddInner(new LegendFieldSetForm("Edit Roles", "/operator/users/edit/roles"));
		rolesForm.addInner(new input_hidden().name("userID").value(userID));

		Size rolesSize = new Size(12, unit.em);

		NameValueList rolesList = rolesForm.returnAddInner(new NameValueList(rolesSize, true));
		// The user's current roles are collected so the matching checkboxes start ticked. That
		// lets submitting the roles form unchanged keep the same set.
		HashSet<Role> roles = new HashSet<>();
		RowSet rolesSet = connector.executeQuery(parent, null, "SELECT * FROM Roles WHERE UserID=?", userID);
		for (Row role : rolesSet.rows())
		{
			short value = role.getSMALLINT("RoleValue");
			Role r = Role.fromValue(value);
			roles.add(r);
		}
		for (Role role : Role.values())
		{
			boolean inRole = roles.contains(role);
			rolesList.add(role.toString(), new input_checkbox().name(role.toString()).checked(inRole));
		}
		NameValueList rolesButtonList = rolesForm.returnAddInner(new NameValueList(rolesSize, false));
		rolesButtonList.add(null, new div().addInner(new input_checkbox().name("check")).addInner(new input_submit().value("Change")));

		return page;
	}

	// Updates the names only when "check" is true, then returns a fresh edit page that shows the
	// stored values.
	@POST
	@Path("/operator/users/edit/info")
	public Element editInfo(Trace parent, @QueryParam("userID") long userID, @ParamName("check") boolean check, @QueryParam("firstName") String firstName,
			@QueryParam("lastName") String lastName) throws Throwable
	{
		if (check)
			connector.executeUpdate(parent, null, "UPDATE Users SET FirstName=?,LastName=? WHERE ID=?", firstName, lastName, userID);
		return edit(parent, userID);
	}

	@POST
	@Path("/operator/users/edit/password")
	public Element editPassword(Trace parent, @QueryParam("userID") long userID, @ParamName("check") boolean check, @QueryParam("passwordA") String passwordA,
			@QueryParam("passwordB") String passwordB) throws Throwable
	{
		// Applies the same validation as doCreateAccount. On a validation failure it returns a
		// message page instead of the edit page.
		if (check)
		{
			OperatorPage page = application.buildOperatorPage("Change Password");
			if (passwordA == null || passwordA.length() < minimumPasswordLength)
			{
				page.content().addInner("Password must have at least " + minimumPasswordLength + " characters.");
				return page;
			}
			if (!Utils.equals(passwordA, passwordB))
			{
				page.content().addInner("Passwords entered do not match.");
				return page;
			}
			String salt = tokenGenerator.next();
			byte[] bytes = hash(passwordA, salt);
			try (Accessor accessor = connector.openAccessor(parent))
			{
				// The new salt and hash replace the old pair together; the old salt is not reused.
				accessor.executeUpdate(parent, null, "UPDATE Users SET Hash=?,Salt=? WHERE ID=?", bytes, salt, userID);
				// After an operator sets a password, the user's Validated role row is removed. The
				// only code here that adds that role back is changePassword with validated set to
				// true.
				accessor.executeUpdate(parent, null, "DELETE from Roles WHERE UserID=? And RoleValue=?", userID, Role.Validated.getValue());
			}
		}
		return edit(parent, userID);
	}

	// This overload handles the roles form, despite its name. When "check" is ticked, it deletes
	// every role and reinserts the ticked ones inside one transaction, so the stored set ends up
	// exactly equal to the ticked boxes.
	@POST
	@Path("/operator/users/edit/roles")
	public Element editPassword(Trace parent, @QueryParam("userID") long userID, @ParamName("check") boolean check, Context context) throws Throwable
	{
		if (check)
		{
			HttpServletRequest request = context.getHttpServletRequest();
			try (Accessor accessor = connector.openAccessor(parent))
			{
				try (Transaction transaction = accessor.beginTransaction("CreateAccount"))
				{
					accessor.executeUpdate(parent, null, "DELETE from Roles WHERE UserID=?", userID);
					for (Role role : Role.values())
					{
						String value = request.getParameter(role.toString());
						if (value != null)
							SqlUtils.insert(parent, accessor, "Roles", new NameObject("UserID", userID), new NameObject("RoleValue", role.getValue()));
					}
					transaction.commit();
				}
			}
		}
		return edit(parent, userID);
	}

	// Returns null for an unknown name, an inactive user or a wrong password, and a UserInfo
	// otherwise. The roles come from Roles rows in the order the query returns them.
	public UserInfo login(Trace parent, String user, String password) throws Exception, Throwable
	{
		try (Accessor accessor = connector.openAccessor(parent))
		{
			Row row = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT * FROM Users WHERE [User]=? AND StatusValue=?", user,
					EntityStatus.ACTIVE.getValue());
			if (row == null)
			{
				hash(password, tokenGenerator.next()); // hash anyway for unknown users; result is discarded
				return null;
			}
			String salt = row.getVARCHAR("Salt");
			byte[] submitted = hash(password, salt);
			byte[] stored = row.getVARBINARY("Hash");
			if (!Arrays.equals(submitted, stored))
				return null;
			String firstName = row.getVARCHAR("FirstName");
			String lastName = row.getVARCHAR("LastName");
			// The name in the result is the stored User value, not the argument passed in.
			String realUser = row.getVARCHAR("User");
			long id = row.getBIGINT("ID");
			RowSet rowSet = accessor.executeQuery(parent, null, "SELECT RoleValue FROM Roles WHERE UserID=?", id);
			// The array is sized from the row count, so a user with no roles gets an empty array
			// rather than null.
			Role[] roles = new Role[rowSet.size()];
			for (int i = 0; i < roles.length; i++)
			{
				row = rowSet.getRow(i);
				roles[i] = Role.fromValue(row.getSMALLINT("RoleValue"));
			}
			return new UserInfo(id, realUser, firstName, lastName, roles);
		}
	}

	// Looks up an ACTIVE user without checking any password. Unlike the other overload, it puts
	// the caller's user argument into the result.
	public UserInfo login(Trace parent, String user) throws Exception, Throwable
	{
		try (Accessor accessor = connector.openAccessor(parent))
		{
			Row row = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT * FROM Users WHERE [User]=? AND StatusValue=?", user,
					EntityStatus.ACTIVE.getValue());
			if (row == null)
				return null;
			String firstName = row.getVARCHAR("FirstName");
			String lastName = row.getVARCHAR("LastName");
			long id = row.getBIGINT("ID");
			RowSet rowSet = accessor.executeQuery(parent, null, "SELECT RoleValue FROM Roles WHERE UserID=?", id);
			Role[] roles = new Role[rowSet.size()];
			for (int i = 0; i < roles.length; i++)
			{
				row = rowSet.getRow(i);
				roles[i] = Role.fromValue(row.getSMALLINT("RoleValue"));
			}
			return new UserInfo(id, user, firstName, lastName, roles);
		}
	}

	// Returns false when the name does not match exactly one ACTIVE row, or when the new password
	// equals the current one. Otherwise it stores a new salt and hash and returns true. For
	// example, passing the current password hashes to the stored bytes, so the method returns
	// false and nothing is written.
	public boolean changePassword(Trace parent, String user, String password, boolean validated) throws Exception, Throwable
	{
		try (Accessor accessor = connector.openAccessor(parent))
		{
			RowSet rowSet = accessor.executeQuery(parent, null, "SELECT * FROM Users WHERE [User]=? AND StatusValue=?", user, EntityStatus.ACTIVE.getValue());
			if (rowSet.size() != 1)
			{
				// The hash is still computed here, and its result discarded, before failure is
				// reported.
				hash(password, tokenGenerator.next());
				return false;
			}
			Row row = rowSet.getRow(0);
			String salt = row.getVARCHAR("Salt");
			byte[] bytes = hash(password, salt);
			byte[] stored = row.getVARBINARY("Hash");
			// The new password is compared against the current one using the stored salt, since
			// that is the only way to recreate the stored bytes.
			if (Arrays.equals(bytes, stored))
				return false;
			long userID = row.getBIGINT("ID");
			// The salt is then replaced, so the saved hash is computed under a new salt.
			salt = tokenGenerator.next();
			bytes = hash(password, salt);
			accessor.executeUpdate(parent, null, "UPDATE Users SET Hash=?,Salt=? WHERE ID=?", bytes, salt, userID);
			if (validated)
			{
				// Deleting before inserting leaves exactly one Validated row, even if one already
				// existed.
				try (Transaction transaction = accessor.beginTransaction("CreateAccount"))
				{
					accessor.executeUpdate(parent, null, "DELETE from Roles WHERE UserID=? AND RoleValue=?", userID, Role.Validated.getValue());
					SqlUtils.insert(parent, accessor, "Roles", new NameObject("UserID", userID), new NameObject("RoleValue", Role.Validated.getValue()));
					transaction.commit();
				}
			}
		}
		return true;
	}

	// Runs on the caller's accessor, so any transaction belongs to the caller. Roles rows are
	// removed first, so no Roles row outlives its Users row.
	public void deleteUser(Trace parent, Accessor accessor, long userID) throws Throwable
	{
		accessor.executeQuery(parent, null, "DELETE FROM Roles WHERE UserID=?", userID);
		accessor.executeQuery(parent, null, "DELETE FROM Users WHERE ID=?", userID);
	}

	// Returns the user's ID only when the name is ACTIVE, the password matches and a Roles row
	// exists for the given role. Every other case returns null, so callers cannot tell which check
	// failed.
	public Long hasRole(Trace parent, String user, String password, Role role) throws Exception, Throwable
	{
		try (Accessor accessor = connector.openAccessor(parent))
		{
			Row row = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT * FROM Users WHERE [User]=? AND StatusValue=?", user,
					EntityStatus.ACTIVE.getValue());
			if (row == null)
			{
				hash(password, tokenGenerator.next()); // hash anyway for unknown users; result is discarded
				return null;
			}
			String salt = row.getVARCHAR("Salt");
			byte[] submitted = hash(password, salt);
			byte[] stored = row.getVARBINARY("Hash");
			if (!Arrays.equals(submitted, stored))
				return null;
			long id = row.getBIGINT("ID");
			// This single-row lookup checks just the requested role, instead of loading all the
			// roles the way login does.
			row = SqlUtils.executeQueryOne(parent, accessor, null, "SELECT RoleValue FROM Roles WHERE UserID=? AND RoleValue=?", id, role.getValue());
			if (row == null)
				return null;
			return Long.valueOf(id);
		}
	}
}
