/*
 * Builds a form for sending a recipe to a remote database. The form has a description field, a
 * multi-select category list fetched from the server and, when the server already holds the
 * recipe, a choice between updating it and uploading it as new. The constructor loads the group
 * and category lists once into static fields shared by every panel, lays out the form, then asks
 * the server which description and categories to preselect. Each server call returns a status
 * string such as "SUCCESSFUL" or "FAILED", and the payload is then read from the same connection.
 * Any failing step ends in an IOException to the caller.
 */
package norrirex.shoppinglist;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class CategoryChooserPanel extends GridBagPanel {

	/**
	 * Shared by all instances: Category2 entries in server order, with a dashed string between
	 * groups. It stays null until a load succeeds and is set back to null on failure, so the next
	 * panel tries again.
	 */
	private static Vector categories = null;
	/**
	 * Groups from the last getGroupList reply; left as an empty array after a failed load.
	 */
	private static Category2[] groups = null;

	private JList categoryList;
	private JTextField descriptionField;

	private Recipe recipe;

	private JRadioButton updateButton;
	private JRadioButton uploadButton;

	/**
	 * Next free grid row. buildLayout and then preselectCategories both append rows, so they must
	 * run in that order.
	 */
	private int row = 0;

	/**
	 * When true, the recipe is sent to the server by its source id even when that id is "-1".
	 */
	private boolean uploadAsLocal;

	public CategoryChooserPanel(Recipe recipe, boolean uploadAsLocal)
		throws MalformedURLException, IOException {

		this.recipe = recipe;
		this.uploadAsLocal = uploadAsLocal;

		// Only the first panel, or the first one after a failed load, contacts the server for the
		// lists; later panels reuse the static data.
		if (categories == null)
			loadCategories();
		buildLayout();
		// Must follow buildLayout, because it fills descriptionField and categoryList, which
		// buildLayout creates.
		preselectCategories();
	}

	/**
	 * Fetches the group list, then one category list per group, in group order. Each payload is a
	 * count line followed by that many "id<TAB>name" lines. For example, "2\n7\tFruit\n9\tDairy"
	 * yields two Category2 objects built from ("7","Fruit") and ("9","Dairy"). On any non-success
	 * status the static fields are reset and an IOException is thrown.
	 */
	private void loadCategories() throws MalformedURLException, IOException {

		int i, j;

		ServerConnection servCon = new ServerConnection();
		String resp;

		resp = servCon.post(
			DirectAccessUrl.getUrl(),
				"action="
				+ URLEncoder.encode("getGroupList", "UTF-8")
				+ "&locale="
				+ ShoppingList.getLocalizedString("locale"));

		// The reply text is read only after post has reported success.
		if ("SUCCESSFUL".equals(resp)) {

			String userData = servCon.getResponse();
			BufferedReader reader = new BufferedReader(new StringReader(userData));

			int nbGroups = Integer.parseInt(reader.readLine());
			groups = new Category2[nbGroups];

			for (i = 0; i < nbGroups; i++) {

				String tempGroup = reader.readLine();
				// Splits at the first tab: the text before it and the text after it become the two
				// constructor arguments. A line with no tab makes indexOf return -1, and substring
				// then throws.
				groups[i] =
					new Category2(
						tempGroup.substring(0, tempGroup.indexOf("\t")),
						tempGroup.substring(tempGroup.indexOf("\t") + 1));
			}

			reader.close();

			categories = new Vector();

			for (i = 0; i < nbGroups; i++) {

				resp = servCon.post(
					DirectAccessUrl.getUrl(),
						"action="
						+ URLEncoder.encode("getCatList", "UTF-8")
						+ "&locale="
						+ ShoppingList.getLocalizedString("locale")
						+ "&groupId="
						+ URLEncoder.encode(String.valueOf(groups[i].getId()), "UTF-8"));

				if ("SUCCESSFUL".equals(resp)) {

					userData = servCon.getResponse();
					reader = new BufferedReader(new StringReader(userData));

					int nbCategories = Integer.parseInt(reader.readLine());

					// A separator string goes before every group except the first, so the list
					// mixes Category2 objects and plain strings. Code reading it checks instanceof
					// Category2.
					if (i != 0)
						categories.add("----------------");

					for (j = 0; j < nbCategories; j++) {

						String tempCategory = reader.readLine();
						categories.add(
							new Category2(
								tempCategory.substring(0, tempCategory.indexOf("\t")),
								tempCategory.substring(tempCategory.indexOf("\t") + 1)));
					}

					reader.close();

				} else {

					// "FAILED" shows the server's message through showResponse before throwing;
					// any other status throws without showing it.
					if ("FAILED".equals(resp)) {

						servCon.showResponse();
						// Clearing the shared lists lets the next panel repeat the whole load.
						groups = new Category2[0];
						categories = null;
						throw new IOException("getCatList failed");

					} else {

						groups = new Category2[0];
						categories = null;
						throw new IOException("getCatList error");
					}
				}
			}

		} else if ("FAILED".equals(resp)) {

			servCon.showResponse();
			groups = new Category2[0];
			categories = null;
			throw new IOException("getGroupList failed");

		} else {

			groups = new Category2[0];
			categories = null;
			throw new IOException("getGroupList error");
		}
	}

	/**
	 * Stacks a bold title, a prompt, the description field, a second prompt and the scrolling
	 * category list in a single column, one row each. Only the second prompt and the list have
	 * vertical weight, so they take any extra height.
	 */
	private void buildLayout() {

		JLabel label = new JLabel(ShoppingList.getLocalizedString("uploadRecipeDatabasePrompt"), JLabel.CENTER);
		label.setFont(ShoppingList.boldFont);

		addComponent(label, 0, row++, 1, 1, 5, 5, 1.0, 0.0, GridBagConstraints.BOTH);

		// The 300-pixel-wide HTML div makes the label wrap its text instead of widening the panel.
		addComponent(
			new JLabel(
				"<HTML><DIV style=\"width:300px\">" +
				ShoppingList.getLocalizedString("inputCategoryPrompt")),
			0,
			row++,
			1,
			1,
			5,
			5,
			1.0,
			0.0,
			GridBagConstraints.BOTH);

		descriptionField = new JTextField("");

		addComponent(
			descriptionField,
			0,
			row++,
			1,
			1,
			5,
			5,
			1.0,
			0.0,
			GridBagConstraints.HORIZONTAL);

		addComponent(
			new JLabel(
				"<HTML><DIV style=\"width:300px\">" +
				ShoppingList.getLocalizedString("chooseDBCategoryPrompt")),
			0,
			row++,
			1,
			1,
			5,
			5,
			1.0,
			1.0,
			GridBagConstraints.BOTH);

		// Shows the shared static vector directly, separators included.
		categoryList = new JList(categories);

		// Fixed preferred height of 200. Making the minimum equal to the preferred size keeps the
		// grid layout from shrinking the list below it.
		addComponent(
			new JScrollPane(categoryList) {
				public Dimension getPreferredSize() {
					return new Dimension(super.getPreferredSize().width, 200);
				}

				public Dimension getMinimumSize() {
					return getPreferredSize();
				}
			},
			0,
			row++,
			1,
			1,
			5,
			5,
			1.0,
			1.0,
			GridBagConstraints.BOTH);
	}

	/**
	 * Asks the server two things using the same login parameters. First, getLocalCat: a success
	 * reply carries the stored description and means the recipe already exists, while "NEW" stops
	 * early with nothing selected. Second, getRecipeCatIds: its reply lists the category ids to
	 * select. The update/upload radio buttons are added only when getLocalCat succeeded and
	 * getRecipeCatIds raised no error. Any IOException clears the selection and is rethrown, so
	 * the constructor fails.
	 */
	private void preselectCategories() throws IOException {

		// Default description is the recipe name; a stored description from the server replaces it
		// below.
		descriptionField.setText(recipe.getName());

		try {

			ServerConnection servCon = new ServerConnection();
			String resp;

			String email = ShoppingList.getPreference("DBemail");
			String passwordHash = ShoppingList.getPreference("DBpasswordHash");

			String params =
					"email="
					+ URLEncoder.encode(email, "UTF-8")
					+ "&pss="
					+ URLEncoder.encode(passwordHash, "UTF-8");

			// A recipe with a source id other than "-1", or any recipe when uploadAsLocal is set,
			// is sent by recId. Any other recipe is sent by its file name without extension.
			if (!recipe.getSourceId().equals("-1") || uploadAsLocal)
				params += "&recId=" + recipe.getSourceId();
			else {
				String localFileName = recipe.getFile().getName();
				// Cuts at the last dot: "soup.xml" becomes "soup" and "a.b.xml" becomes "a.b". A
				// name with no dot is kept whole.
				if (localFileName.lastIndexOf(".") > -1)
					localFileName =
						localFileName.substring(
								0,
								localFileName.lastIndexOf("."));
				params += "&localFile="
						+ URLEncoder.encode(localFileName, "UTF-8");
			}

			// Set only when the server already holds this recipe; it decides whether the
			// update/upload choice is shown.
			boolean continueAfter = false;

			resp = servCon.post(
				DirectAccessUrl.getUrl(),
					"action="
					+ URLEncoder.encode("getLocalCat", "UTF-8")
					+ "&"
					+ params);

			if ("SUCCESSFUL".equals(resp)) {

				descriptionField.setText(servCon.getResponse());
				continueAfter = true;

			} else if ("NEW".equals(resp)) {

				categoryList.setSelectedIndices(new int[] { });
				return;

			} else if ("FAILED".equals(resp)) {

				servCon.showResponse();
				categoryList.setSelectedIndices(new int[] { });
				throw new IOException("getLocalCat failed");

			} else if (
				"SQL_ERROR".equals(resp) ||
				"INCORRECT".equals(resp)) {

				categoryList.setSelectedIndices(new int[] { });
				throw new IOException("getLocalCat SQL error");
			}

			resp =
				servCon.post(
					DirectAccessUrl.getUrl(),
						"action="
						+ URLEncoder.encode("getRecipeCatIds", "UTF-8")
						+ "&"
						+ params);

			if ("SUCCESSFUL".equals(resp)) {

				String userData = servCon.getResponse();
				BufferedReader reader = new BufferedReader(new StringReader(userData));

				// Payload is a count line followed by one category id per line.
				String[] categoriesArr = new String[Integer.parseInt(reader.readLine())];
				for (int i = 0; i < categoriesArr.length; i++)
					categoriesArr[i] = reader.readLine();
				reader.close();

				// Slot j receives the list index of the j-th returned id. For example, ids "9","7"
				// against a list holding id 7 at index 0 and id 9 at index 1 give {1,0}.
				int[] selectedCats = new int[categoriesArr.length];

				for (int i = 0; i < categories.size(); i++) {
					Object tempCat = categories.get(i);
					// Separator strings are skipped.
					if (tempCat instanceof Category2) {
						Category2 catTemp = (Category2)tempCat;
						for (int j = 0; j < categoriesArr.length; j++)
							if (catTemp.getId().equals(categoriesArr[j]))
								selectedCats[j] = i;
					}
				}

				categoryList.setSelectedIndices(selectedCats);

			} else if ("FAILED".equals(resp)) {

				servCon.showResponse();
				categoryList.setSelectedIndices(new int[] { });
				throw new IOException("getRecipeCatIds failed");

			} else if (
				"SQL_ERROR".equals(resp) ||
				"INCORRECT".equals(resp) ||
				"NEW".equals(resp)) {

				categoryList.setSelectedIndices(new int[] { });
				throw new IOException("getRecipeCatIds SQL_ERROR");
			}

			// Update is preselected, so isUpdateSelected returns true unless the user picks
			// upload. Both buttons go in rows below the list, because row continues from
			// buildLayout.
			if (continueAfter) {
				updateButton =
					new JRadioButton(
						ShoppingList.getLocalizedString("updateDBRecipeButton"));
				uploadButton =
					new JRadioButton(
						ShoppingList.getLocalizedString("uploadAsNewDBRecipeButton"));
				ButtonGroup buttonGroup = new ButtonGroup();
				buttonGroup.add(updateButton);
				buttonGroup.add(uploadButton);
				updateButton.setSelected(true);
				addComponentWithInsets(
					updateButton,
					0,
					row++,
					1,
					1,
					5,
					5,
					5,
					0,
					1.0,
					0.0,
					GridBagConstraints.HORIZONTAL);
				addComponentWithInsets(
					uploadButton,
					0,
					row++,
					1,
					1,
					5,
					5,
					0,
					5,
					1.0,
					0.0,
					GridBagConstraints.HORIZONTAL);
			}

		} catch (IOException e) {
			// Catches the IOExceptions thrown above as well as connection errors. Each is printed,
			// leaves no category selected and is rethrown.
			e.printStackTrace();
			categoryList.setSelectedIndices(new int[] { });
			throw e;
		}
	}

	/**
	 * Builds a query fragment with one "catId=<id>&" per selected Category2, skipping separators.
	 * For example, ids 7 and 9 give "catId=7&catId=9&", and an empty selection gives "".
	 */
	public String getSelectedCatIds() {
		String params = "";
		Object[] tempArr = categoryList.getSelectedValues();
		for (int i = 0; i < tempArr.length; i++) {
			if (tempArr[i] instanceof Category2) {
				try {
					params +=
						"catId="
						+ URLEncoder.encode(
								((Category2)tempArr[i]).getId(),
								"UTF-8")
						+ "&";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return params;
	}

	public String getDescription() {
		return descriptionField.getText();
	}

	/**
	 * Returns false when the radio buttons were never created, that is, when getLocalCat did not
	 * report the recipe as existing.
	 */
	public boolean isUpdateSelected() {
		if (updateButton != null)
			return updateButton.isSelected();
		else
			return false;
	}
}
