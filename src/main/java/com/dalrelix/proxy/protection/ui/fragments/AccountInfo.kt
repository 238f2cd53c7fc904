/*
 * Renders the account screen from the user held by MainViewModel: an email card with a two-factor
 * badge, then customer, company and billing-address cards. The public AccountInfo collects the
 * state and hands the same nullable UserResponse and screen width to each section, and it composes
 * the company section only for corporate profiles. Each section wraps its values by character
 * count with prepareText and sizes its cards from calcAddTextLine, so card heights are sums of
 * 24dp lines, 4dp gaps and 16dp padding, not measured sizes. A section whose fields are all blank
 * returns before drawing anything, title included.
 */
package com.dalrelix.proxy.protection.ui.fragments

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import androidx.navigation.NavController
import com.dalrelix.proxy.protection.R
import com.dalrelix.proxy.protection.data.response.UserResponse
import com.dalrelix.proxy.protection.viewmodel.MainViewModel

/**
 * Reads the user from the view model and stacks the sections in a fixed-height column, recomposing
 * whenever the collected value changes.
 */
@Composable
fun AccountInfo(navController: NavController, model:MainViewModel) {
    // collectAsState with no initial value is the StateFlow form, so a current value exists on the
    // first composition; a null value reaches every section, which then treats all fields as
    // empty.
    val state = model.getUserAccount().collectAsState()
    // Both dimensions are in dp: the height picks the column height and scroll mode, and the width
    // is passed down to pick the per-line character limits.
    val screenHeight = LocalConfiguration.current.screenHeightDp
    val screenWidth = LocalConfiguration.current.screenWidthDp
    Box(modifier = Modifier
        .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Height is 760dp above 800dp of screen height and 660dp otherwise, and scrolling is
        // enabled whenever the shorter column is used.
        Column(modifier = Modifier
            .fillMaxWidth()
            .height(if(screenHeight > 800) 760.dp else 660.dp)
            .padding(24.dp)
            .verticalScroll(state = rememberScrollState(), enabled = screenHeight <= 800),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
            ) {
            // Resolves to the private overload through its UserResponse? and Int parameters, so
            // this is not a recursive call.
            AccountInfo(response = state.value, screenWidth)
            CustomerInfo(response = state.value, screenWidth = screenWidth)
            // Company details appear only when profileType is exactly "corporate"; a null response
            // or any other type skips the section.
            if(state.value?.profileType == "corporate"){
                CompanyInfo(response = state.value, screenWidth = screenWidth)
            }
            // AddressInfo repeats the same corporate check to decide whether to show the company
            // address or the personal address.
            AddressInfo(response = state.value, screenWidth = screenWidth)
        }
    }
}

/**
 * Draws the email card with a badge for two-factor status. The email uses the same limit for its
 * first and later lines, because no label shares its first line.
 */
@Composable
private fun AccountInfo(response: UserResponse?, screenWidth: Int){
    // Screens narrower than 400dp allow 22 characters per line, and others allow 26.
    val maxLen = if(screenWidth < 400) 22 else 26
    val email = response?.email ?: ""
    // Example for a 30-character email on a 420dp screen: 30 is not below 26 and 4 characters
    // remain, so lines is 2. cardHeight below becomes 24dp, and the card is 80dp tall.
    val lines = calcAddTextLine(email, maxLen, maxLen)
    val cardHeight = (lines - 1) * 24.dp
    val accountTitle = prepareText(email, maxLen, maxLen)
    // The 56dp base is 16dp of padding above and below plus one 24dp line, and cardHeight adds
    // 24dp for each line after the first.
    Card(modifier = Modifier
        .fillMaxWidth()
        .height(cardHeight + 56.dp),
        shape = RoundedCornerShape(8.dp),
        border = BorderStroke(1.dp,
            MaterialTheme.colorScheme.tertiaryContainer
        )
    ) {
        Row(modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.Start),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The inner row takes 80% of the width, which leaves the rest of the row for the 2FA
            // badge.
            Row(modifier = Modifier
                .fillMaxWidth(0.8f)
                .fillMaxHeight(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Image(painter = painterResource(id = R.drawable.user),
                    contentDescription = null
                )
                Spacer(modifier = Modifier
                    .fillMaxHeight()
                    .width(16.dp)
                )
                // softWrap is false and maxLines equals the computed count, so line breaks come
                // only from the separators prepareText inserts, and the height set above matches
                // them.
                Text(
                    text = accountTitle,
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight()
                        .align(Alignment.CenterVertically),
                    style = MaterialTheme.typography.bodyLarge.copy(
                        lineBreak = LineBreak.Paragraph,
                        letterSpacing = 0.5.sp
                    ),
                    lineHeight = 24.sp,
                    textAlign = TextAlign.Left,
                    softWrap = false,
                    maxLines = lines
                )
            }
            // Only an explicit true shows the enabled badge, while false or a null response shows
            // the disabled one; both badges are fixed at 46 by 24dp.
            if (response?.twoFAEnabled == true) {
                Image(
                    painter = painterResource(id = R.drawable.enable_2fa),
                    contentDescription = null,
                    modifier = Modifier
                        .height(24.dp)
                        .width(46.dp)
                )
            } else {
                Image(
                    painter = painterResource(id = R.drawable.disable_2fa),
                    contentDescription = null,
                    modifier = Modifier
                        .height(24.dp)
                        .width(46.dp)
                )
            }
        }
    }
}

/**
 * Draws the customer section, with the first name, last name and personal phone as label-value
 * rows. Row heights and the card height come from the same per-field adjustments, so the card fits
 * exactly the rows it shows.
 */
@Composable
private fun CustomerInfo(response: UserResponse?, screenWidth: Int){
    // maxLen limits a value's first line, which it shares with the label in front of it. maxValLen
    // limits the later lines, which have the full width.
    val maxLen = if(screenWidth < 400) 21 else 25
    val maxValLen = if(screenWidth < 400) 29 else 34
    val firstName = response?.profile?.firstName ?: ""
    val firstNameLines = calcAddTextLine(firstName,
        maxLen,
        maxValLen
    )
    val firstNamePrepared = prepareText(firstName,
        maxLen,
        maxValLen
    )
    // The row pairs the label in outlineVariant with the wrapped value in onPrimaryContainer, and
    // separators inside the value break lines within that one paragraph.
    val firstNameRow = prepareRow(stringResource(id = R.string.firstName),
        MaterialTheme.colorScheme.outlineVariant,
        firstNamePrepared,
        MaterialTheme.colorScheme.onPrimaryContainer
    )
    val lastName = response?.profile?.lastName ?: ""
    val lastNameLines = calcAddTextLine(lastName,
        maxLen,
        maxValLen
    )
    val lastNamePrepared = prepareText(lastName,
        maxLen,
        maxValLen
    )
    val lastNameRow = prepareRow(stringResource(id = R.string.lastName),
        MaterialTheme.colorScheme.outlineVariant,
        lastNamePrepared,
        MaterialTheme.colorScheme.onPrimaryContainer
    )
    // This phone comes from the personal profile, while CompanyInfo reads the company's phone.
    val phone = response?.personal?.phone ?: ""
    // The first-line limit is adjusted per field, and the same adjusted limit must be passed to
    // both calcAddTextLine and prepareText, or the line count and the text will disagree.
    val phoneLines = calcAddTextLine(phone,
        maxLen - 3,
        maxValLen
    )
    val phonePrepared = prepareText(phone,
        maxLen - 3,
        maxValLen
    )
    val phoneRow = prepareRow(stringResource(id = R.string.phone),
        MaterialTheme.colorScheme.outlineVariant,
        phonePrepared,
        MaterialTheme.colorScheme.onPrimaryContainer
    )
    // -28dp removes a hidden row's 24dp line together with the 4dp gap the spaced column would
    // place after it. A shown value adds 24dp for each line beyond the first.
    val firstNameHeight = if(firstName.isBlank()) -28.dp
        else (firstNameLines - 1) * 24.dp
    val lastNameHeight = if(lastName.isBlank()) -28.dp
        else (lastNameLines - 1) * 24.dp
    val phoneHeight = if(phone.isBlank()) -28.dp
        else (phoneLines - 1) * 24.dp
    // 112dp is 32dp of padding plus three 24dp rows and two 4dp gaps. For example, a one-line
    // first name with the other fields blank gives 112 − 28 − 28 = 56dp, which is the padding plus
    // one line.
    val cardHeight = 112.dp + (firstNameHeight + lastNameHeight + phoneHeight)
    // With all three fields blank, nothing is emitted, not even the title or the spacers; the
    // values computed above are simply discarded.
    if (firstName.isBlank() && lastName.isBlank() && phone.isBlank()) {
        return
    }
    // 24dp separates this section from the email card, and the later sections use 16dp.
    Spacer(modifier = Modifier
        .fillMaxWidth()
        .height(24.dp)
    )
    Text(
        text = stringResource(id = R.string.customerInfoTitle),
        modifier = Modifier
            .height(24.dp)
            .fillMaxWidth(),
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.onPrimaryContainer,
        textAlign = TextAlign.Left,
        lineHeight = 24.sp,
        style = MaterialTheme.typography.titleMedium.copy(
            letterSpacing = 0.15.sp
        )
    )
    Spacer(modifier = Modifier
        .fillMaxWidth()
        .height(4.dp)
    )
    // The title and subtitle sit outside the card, so cardHeight does not count them.
    Text(
        text = stringResource(id = R.string.billingInfoTitle),
        modifier = Modifier
            .height(20.dp)
            .fillMaxWidth(),
        color = MaterialTheme.colorScheme.outlineVariant,
        textAlign = TextAlign.Left,
        style = MaterialTheme.typography.bodyMedium.copy(
            letterSpacing = 0.25.sp
        )
    )
    Spacer(modifier = Modifier
        .fillMaxWidth()
        .height(8.dp)
    )
    // The card height is set from cardHeight, not measured, so it stays right only while the rows
    // inside use the same adjustments.
    Card(modifier = Modifier
        .fillMaxWidth()
        .height(cardHeight),
        shape = RoundedCornerShape(8.dp),
        border = BorderStroke(1.dp,
            MaterialTheme.colorScheme.tertiaryContainer
        )
    ) {
        // The 16dp padding and 4dp spacing here are the constants that the 112dp base and the
        // -28dp adjustments assume.
        Column(modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.Top),
            horizontalAlignment = Alignment.Start
        ) {
            // Each row is drawn only when its field is non-blank, which matches the -28dp taken
            // off cardHeight; its height of 24dp plus the adjustment equals its line count times
            // 24dp.
            if (firstName.isNotBlank()) {
                Text(
                    text = firstNameRow,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(24.dp+firstNameHeight),
                    style = MaterialTheme.typography.bodyLarge.copy(
                        letterSpacing = 0.5.sp
                    ),
                )
            }
            if (lastName.isNotBlank()) {
                Text(
                    text = lastNameRow,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(24.dp+lastNameHeight),
                    style = MaterialTheme.typography.bodyLarge.copy(
                        letterSpacing = 0.5.sp
                    ),
                )
            }
            if (phone.isNotBlank()) {
                Text(
                    text = phoneRow,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(24.dp+phoneHeight),
                    style = MaterialTheme.typography.bodyLarge.copy(
                        letterSpacing = 0.5.sp
                    )
                )
            }
        }
    }
}

/**
 * Draws the company section with name, registration number, website, phone and VAT rows. Each
 * field gets its own first-line limit derived from maxLen or maxValLen, and the card follows the
 * same blank and line-count rules as the customer card.
 */
@Composable
private fun CompanyInfo(response: UserResponse?, screenWidth: Int) {
    // On narrow and wide screens the first-line limits come out as 9 or 13 for the name, 12 or 16
    // for the registration number, 24 or 28 for the website, 15 or 19 for the phone and 18 or 22
    // for VAT.
    val maxLen = if(screenWidth < 400) 15 else 19
    val maxValLen = if(screenWidth < 400) 30 else 34
    val companyName = response?.company?.name ?: ""
    // Example for a 30-character name on a wide screen: the first line holds 13 characters and the
    // 17 left fit in one 34-character line. That gives 2 lines, and the row grows by 24dp.
    val companyNameLines = calcAddTextLine(companyName,
        maxValLen - 21,
        maxValLen
    )
    val companyNamePrepared = prepareText(companyName,
        maxValLen - 21,
        maxValLen
    )
    val companyNameRow = prepareRow(stringResource(id = R.string.companyName),
        MaterialTheme.colorScheme.outlineVariant,
        companyNamePrepared,
        MaterialTheme.colorScheme.onPrimaryContainer
    )
    val regNum = response?.company?.registrationNumber ?: ""
    val regNumLines = calcAddTextLine(regNum,
        maxLen - 3,
        maxValLen
    )
    val regNumPrepared = prepareText(regNum,
        maxLen - 3,
        maxValLen
    )
    val regNumRow = prepareRow(stringResource(id = R.string.regNumber),
        MaterialTheme.colorScheme.outlineVariant,
        regNumPrepared,
        MaterialTheme.colorScheme.onPrimaryContainer
    )
    val website = response?.company?.website ?: ""
    val websiteLines = calcAddTextLine(website,
        maxLen + 9,
        maxValLen
    )
    val websitePrepared = prepareText(website,
        maxLen + 9,
        maxValLen
    )
    val websiteRow = prepareRow(stringResource(id = R.string.website),
        MaterialTheme.colorScheme.outlineVariant,
        websitePrepared,
        MaterialTheme.colorScheme.onPrimaryContainer
    )
    // Unlike the customer section, this phone comes from the company.
    val phone = response?.company?.phone ?: ""
    val phoneLines = calcAddTextLine(phone,
        maxLen,
        maxValLen
    )
    val phonePrepared = prepareText(phone,
        maxLen,
        maxValLen
    )
    val phoneRow = prepareRow(stringResource(id = R.string.phone),
        MaterialTheme.colorScheme.outlineVariant,
        phonePrepared,
        MaterialTheme.colorScheme.onPrimaryContainer
    )
    val vatNumber = response?.company?.vatNumber ?: ""
    val vatLines = calcAddTextLine(vatNumber,
        maxLen + 3,
        maxValLen
    )
    val vatPrepared = prepareText(vatNumber,
        maxLen + 3,
        maxValLen
    )
    val vatNumberRow = prepareRow(stringResource(id = R.string.vat),
        MaterialTheme.colorScheme.outlineVariant,
        vatPrepared,
        MaterialTheme.colorScheme.onPrimaryContainer
    )
    val companyNameHeight = if(companyName.isBlank()) -28.dp
    else (companyNameLines - 1) * 24.dp
    val regNumHeight = if(regNum.isBlank()) -28.dp
    else (regNumLines - 1) * 24.dp
    val websiteHeight = if(website.isBlank()) -28.dp
    else (websiteLines - 1) * 24.dp
    val phoneHeight = if(phone.isBlank()) -28.dp
    else (phoneLines - 1) * 24.dp
    val vatHeight = if(vatNumber.isBlank())-28.dp
    else (vatLines - 1) * 24.dp
    // 168dp is 32dp of padding plus five 24dp rows and four 4dp gaps; each blank field takes off
    // 28dp and each extra line adds 24dp.
    val cardHeight = 168.dp + companyNameHeight + regNumHeight +
            phoneHeight + websiteHeight + vatHeight
    // All five fields blank means the section emits nothing, including its title and spacers.
    if (companyName.isBlank() && regNum.isBlank() && website.isBlank() && phone.isBlank() && vatNumber.isBlank()) {
        return
    }
    Spacer(modifier = Modifier
        .fillMaxWidth()
        .height(16.dp)
    )
    Text(
        text = stringResource(id = R.string.companyInfoTitle),
        modifier = Modifier
            .height(24.dp)
            .fillMaxWidth(),
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.onPrimaryContainer,
        textAlign = TextAlign.Left,
        lineHeight = 24.sp,
        style = MaterialTheme.typography.titleMedium.copy(
            letterSpacing = 0.15.sp
        )
    )
    Spacer(modifier = Modifier
        .fillMaxWidth()
        .height(8.dp)
    )
    Card(modifier = Modifier
        .fillMaxWidth()
        .height(cardHeight),
        shape = RoundedCornerShape(8.dp),
        border = BorderStroke(1.dp,
            MaterialTheme.colorScheme.tertiaryContainer
        )
    ) {
        // This padding and spacing match the constants in the 168dp base.
        Column(modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.Top),
            horizontalAlignment = Alignment.Start
        ) {
            if (companyName.isNotBlank()) {
                Text(
                    text = companyNameRow,
                    modifier = Modifier
                        .height(24.dp+companyNameHeight)
                        .fillMaxWidth(),
                    style = MaterialTheme.typography.bodyLarge.copy(
                        letterSpacing = 0.5.sp
                    )
                )
            }
            if (regNum.isNotBlank()) {
                Text(
                    text = regNumRow,
                    modifier = Modifier
                        .height(24.dp+regNumHeight)
                        .fillMaxWidth(),
                    style = MaterialTheme.typography.bodyLarge.copy(
                        letterSpacing = 0.5.sp
                    )
                )
            }
            if (website.isNotBlank()) {
                // The website row has a fixed 260dp width, not the full card width, but its height
                // still follows the computed line count.
                Text(text = websiteRow,
                    modifier = Modifier
                        .height(24.dp+websiteHeight)
                        .width(260.dp),
                    style = MaterialTheme.typography.bodyLarge.copy(
                        letterSpacing = 0.5.sp
                    )
                )
            }
            if (phone.isNotBlank()) {
                Text(text = phoneRow,
                    modifier = Modifier
                        .height(24.dp+phoneHeight)
                        .fillMaxWidth(),
                    style = MaterialTheme.typography.bodyLarge.copy(
                        letterSpacing = 0.5.sp
                    )
                )
            }
            if (vatNumber.isNotBlank()) {
                Text(text = vatNumberRow,
                    modifier = Modifier
                        .height(24.dp+vatHeight)
                        .fillMaxWidth(),
                    style = MaterialTheme.typography.bodyLarge.copy(
                        letterSpacing = 0.5.sp
                    )
                )
            }
        }
    }
}

/**
 * Draws the billing address. A corporate profile shows the company's address, and any other
 * profile or a null response shows the personal address. A null address leaves every field empty,
 * so the section returns without drawing.
 */
@Composable
private fun AddressInfo(response: UserResponse?, screenWidth: Int) {
    // The first-line limits become 24 or 31 for state, 25 or 32 for city, 21 or 28 for zip, and 23
    // or 25 for both address lines.
    val maxLen = if(screenWidth < 400) 21 else 28
    val maxValLen = if(screenWidth < 400) 31 else 33
    val address = if (response?.profileType == "corporate")
        response?.company?.address else response?.personal?.address

    val country = address?.country ?: ""
    // The country goes to prepareRow unwrapped, so it gets no separators, and its row is one line
    // tall.
    val countryRow = prepareRow(stringResource(id = R.string.country),
        MaterialTheme.colorScheme.outlineVariant,
        country,
        MaterialTheme.colorScheme.onPrimaryContainer
    )
    val state = address?.state ?: ""
    val stateLines = calcAddTextLine(state,
        maxLen + 3,
        maxValLen
    )
    val statePrepared = prepareText(state,
        maxLen + 3,
        maxValLen
    )
    val stateRow = prepareRow(stringResource(id = R.string.state),
        MaterialTheme.colorScheme.outlineVariant,
        statePrepared,
        MaterialTheme.colorScheme.onPrimaryContainer
    )
    val city = address?.city ?: ""
    val cityLines = calcAddTextLine(city,
        maxLen + 4,
        maxValLen
    )
    val cityPrepared = prepareText(city,
        maxLen + 4,
        maxValLen
    )
    val cityRow = prepareRow(stringResource(id = R.string.city),
        MaterialTheme.colorScheme.outlineVariant,
        cityPrepared,
        MaterialTheme.colorScheme.onPrimaryContainer
    )
    val zip = address?.zip ?: ""
    val zipLines = calcAddTextLine(zip,
        maxLen,
        maxValLen
    )
    val zipPrepared = prepareText(zip,
        maxLen,
        maxValLen
    )
    val zipRow = prepareRow(stringResource(id = R.string.zip),
        MaterialTheme.colorScheme.outlineVariant,
        zipPrepared,
        MaterialTheme.colorScheme.onPrimaryContainer
    )
    val add1 = address?.line1 ?: ""
    val add1Lines = calcAddTextLine(add1,
        maxValLen - 8,
        maxValLen
    )
    val add1Prepared = prepareText(add1,
        maxValLen - 8,
        maxValLen
    )
    val add1Row = prepareRow(stringResource(id = R.string.address1),
        MaterialTheme.colorScheme.outlineVariant,
        add1Prepared,
        MaterialTheme.colorScheme.onPrimaryContainer
    )
    val add2 = address?.line2 ?: ""
    val add2Lines = calcAddTextLine(add2,
        maxValLen - 8,
        maxValLen
    )
    val add2Prepared = prepareText(add2,
        maxValLen - 8,
        maxValLen
    )
    val add2Row = prepareRow(stringResource(id = R.string.address2),
        MaterialTheme.colorScheme.outlineVariant,
        add2Prepared,
        MaterialTheme.colorScheme.onPrimaryContainer
    )
    val stateHeight = if(state.isBlank()) -28.dp
    else (stateLines - 1) * 24.dp
    val cityHeight = if(city.isBlank()) -28.dp
    else (cityLines - 1) * 24.dp
    // Converting the Int product to dp gives the same value as multiplying 24.dp, as the other
    // fields do.
    val zipHeight = if(zip.isBlank()) -28.dp
    else ((zipLines - 1) * 24).dp
    val add1Height = if(add1.isBlank()) -28.dp
    else (add1Lines - 1) * 24.dp
    val add2Height = if(add2.isBlank()) -28.dp
    else (add2Lines - 1) * 24.dp
    // Country is shown without wrapping, so it counts as one 24dp line, or -28dp when blank.
    val countryHeight = if(country.isBlank()) -28.dp else 0.dp
    // 196dp is 32dp of padding, plus six 24dp rows, plus five 4dp gaps: 32 + 144 + 20. Each
    // field's adjustment then grows or shrinks the total.
    val cardHeight = 196.dp + countryHeight + stateHeight +
            cityHeight + zipHeight + add1Height + add2Height
    // With all six fields blank, nothing is emitted, title and spacers included.
    if (country.isBlank() && state.isBlank() && city.isBlank() &&
        zip.isBlank() && add1.isBlank() && add2.isBlank()) {
        return
    }
    Spacer(modifier = Modifier
        .fillMaxWidth()
        .height(16.dp)
    )
    Text(
        text = stringResource(id = R.string.billingAddressTitle),
        modifier = Modifier
            .height(24.dp)
            .fillMaxWidth(),
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.onPrimaryContainer,
        textAlign = TextAlign.Left,
        lineHeight = 24.sp,
        style = MaterialTheme.typography.titleMedium.copy(
            letterSpacing = 0.15.sp
        )
    )
    Spacer(modifier = Modifier
        .fillMaxWidth()
        .height(8.dp)
    )
    Card(modifier = Modifier
        .fillMaxWidth()
        .height(cardHeight),
        shape = RoundedCornerShape(8.dp),
        border = BorderStroke(1.dp,
            MaterialTheme.colorScheme.tertiaryContainer
        )
    ) {
        // This padding and spacing match the constants counted in the 196dp base.
        Column(modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.Top),
            horizontalAlignment = Alignment.Start
        ) {
            // The country row is fixed at 24dp, which matches its 0dp adjustment.
            if (country.isNotBlank()) {
                Text(
                    text = countryRow,
                    modifier = Modifier
                        .height(24.dp)
                        .fillMaxWidth(),
                    style = MaterialTheme.typography.bodyLarge.copy(
                        letterSpacing = 0.5.sp
                    )
                )
            }
            if (state.isNotBlank()) {
                Text(
                    text = stateRow,
                    modifier = Modifier
                        .height(24.dp+stateHeight)
                        .fillMaxWidth(),
                    style = MaterialTheme.typography.bodyLarge.copy(
                        letterSpacing = 0.5.sp
                    )
                )
            }
            if (city.isNotBlank()) {
                Text(
                    text = cityRow,
                    modifier = Modifier
                        .height(24.dp+cityHeight)
                        .fillMaxWidth(),
                    style = MaterialTheme.typography.bodyLarge.copy(
                        letterSpacing = 0.5.sp
                    )
                )
            }
            if (zip.isNotBlank()) {
                Text(
                    text = zipRow,
                    modifier = Modifier
                        .height(24.dp+zipHeight)
                        .fillMaxWidth(),
                    style = MaterialTheme.typography.bodyLarge.copy(
                        letterSpacing = 0.5.sp
                    )
                )
            }
            // The two address lines share one limit, so the same text wraps the same way in either
            // row.
            if (add1.isNotBlank()) {
                Text(
                    text = add1Row,
                    modifier = Modifier
                        .height(24.dp+add1Height)
                        .fillMaxWidth(),
                    style = MaterialTheme.typography.bodyLarge.copy(
                        letterSpacing = 0.5.sp
                    )
                )
            }
            if (add2.isNotBlank()) {
                Text(
                    text = add2Row, modifier = Modifier
                        .height(24.dp+add2Height)
                        .fillMaxWidth(),
                    style = MaterialTheme.typography.bodyLarge.copy(
                        letterSpacing = 0.5.sp
                    )
                )
            }
        }
    }
}

// Breaks the value into lines: the first holds max chars, the following ones addMax chars each.
@Composable
private fun prepareText(value: String, max: Int, addMax: Int): String {
    // A value shorter than the first-line limit comes back unchanged. A value exactly max long
    // also comes back unchanged, because the remainder below is empty and no separator is added.
    if(value.length < max) {
        return value
    }
    var firstPart = value.substring(0, max)
    var stringVal =value.substring(max)
    val text = StringBuilder()
    text.append(firstPart)
    if(stringVal.isNotEmpty()) {
        // The separator is the platform one from System.lineSeparator. It is added only when text
        // follows the first line, so the output never ends with a break.
        text.append(System.lineSeparator())
    }
    // Strictly greater leaves a remainder of exactly addMax characters to the final append,
    // instead of making a full line plus an empty one. Example with max 5, addMax 4 and 13
    // characters: lines of 5, 4 and 4.
    while (stringVal.length > addMax) {
        firstPart = stringVal.substring(0, addMax)
        stringVal = stringVal.substring(addMax)
        text.append(firstPart).append(System.lineSeparator())
    }
    // After the loop the remainder is non-empty whenever the value was longer than max, so this
    // appends the last line with no trailing separator.
    if(stringVal.isNotEmpty()) {
        text.append(stringVal)
    }
    return text.toString()
}

// Counts the lines prepareText produces for the same limits.
@Composable
private fun calcAddTextLine(value: String, max: Int, addMax: Int): Int {
    // Follows prepareText step for step, with the same early return, the same strict comparison
    // and the same count for a non-empty remainder. The count therefore equals the lines in the
    // prepared text, and any change to one needs the same change in the other.
    if(value.length < max) {
        // An empty string counts as one line, and callers handle blank fields apart through their
        // -28dp adjustment.
        return 1
    }
    // A value exactly max long leaves an empty remainder here, so the count stays 1. Example with
    // max 5, addMax 4 and 13 characters: the remainder of 8 loops once and leaves 4, for 3 lines.
    var strVal =value.substring(max)
    var lines: Int = 1
    while (strVal.length > addMax) {
        strVal = strVal.substring(addMax)
        lines++
    }
    if(strVal.isNotEmpty()) {
        lines++
    }
    return lines
}

/**
 * Builds one label-value row as a single paragraph: the label, a space, then the value, each in
 * its own color. The paragraph line height comes from bodyLarge, and reading MaterialTheme is why
 * this runs in composition.
 */
@Composable
private fun prepareRow(label: String, labelColor: Color, value: String, valueColor: Color): AnnotatedString {
    return buildAnnotatedString {
        withStyle(style = ParagraphStyle(textAlign = TextAlign.Justify,
            lineHeight = MaterialTheme.typography.bodyLarge.lineHeight)
        ) {
            withStyle(style = SpanStyle(color = labelColor)) {
                append(label)
            }
            append(" ")
            withStyle(style = SpanStyle(color = valueColor)) {
                append(value)
            }
        }
    }
}
